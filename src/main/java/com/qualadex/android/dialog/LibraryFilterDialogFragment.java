package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.LibraryFilterDialogAdapter;

import java.util.ArrayList;

/**
 * Lets the user pick one of the library's filter or sort choices. It closes with the picked
 * choice's index as a string, or null when the current choice is tapped again.
 */
public class LibraryFilterDialogFragment extends SuperDialogFragment {

    /**
     * @param layoutStyle           "list" or "radio_button"
     * @param currentSelectionIndex index of the current choice in choices
     */
    public static LibraryFilterDialogFragment newInstance(@NonNull String layoutStyle, @NonNull String title,
                                                          @NonNull ArrayList<String> choices, int currentSelectionIndex) {
        Bundle args = new Bundle();
        args.putString("args_layout_style", layoutStyle);
        args.putString("args_title", title);
        args.putStringArrayList("args_choices", choices);
        args.putInt("args_current_selection_index", currentSelectionIndex);

        LibraryFilterDialogFragment fragment = new LibraryFilterDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A row's tag is its choice index, or null for the current choice.
        recyclerView.setAdapter(new LibraryFilterDialogAdapter(requireContext(), getArguments(),
                view -> dismiss(view.getTag() != null ? String.valueOf(view.getTag()) : null)));
        return recyclerView;
    }
}
