package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

/**
 * Writes the user's note on a record, titled with the screen's name; saving an empty note deletes
 * it. The note is stored and handed to the update listener.
 */
public class NoteDialogFragment extends SuperDialogFragment {

    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_NOTE = "args_note";
    private static final String ARGS_SYNCABLE = "args_syncable";
    private static final String ARGS_CONTEXT = "args_context";

    /**
     * Told the note as saved.
     */
    public interface OnUpdateListener {
        void onUpdate(@NonNull NoteState noteState);
    }

    private OnUpdateListener mOnUpdateListener;

    /**
     * @param titleHolder  its name titles the dialog
     * @param noteState    the note so far; null for a new one
     * @param syncable     the record noted
     * @param contextAsset the record a new note is written in; null for none
     */
    public static NoteDialogFragment newInstance(@NonNull NavigationItemAsset titleHolder, @Nullable NoteState noteState,
                                                 @NonNull Syncable syncable, @Nullable BaseAsset contextAsset) {
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, titleHolder.getName());
        args.putParcelable(ARGS_NOTE, noteState);
        args.putParcelable(ARGS_SYNCABLE, (Parcelable) syncable);
        args.putParcelable(ARGS_CONTEXT, contextAsset);
        NoteDialogFragment fragment = new NoteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnUpdateListener(@Nullable OnUpdateListener onUpdateListener) {
        mOnUpdateListener = onUpdateListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        NoteState noteState = args.getParcelable(ARGS_NOTE);
        EditText content = new EditText(requireContext());
        content.setHint(R.string.note);
        if (noteState != null) {
            content.setText(noteState.getContent());
        }
        String title = args.getString(ARGS_TITLE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.note) : title)
                .setView(content)
                .setPositiveButton(R.string.save, (dialog, which) -> save(noteState, content.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void save(@Nullable NoteState noteState, @NonNull String content) {
        if (noteState == null) {
            Syncable syncable = requireArguments().getParcelable(ARGS_SYNCABLE);
            BaseAsset contextAsset = requireArguments().getParcelable(ARGS_CONTEXT);
            noteState = new NoteState(syncable.getId(), syncable.getType(),
                    contextAsset != null ? contextAsset.getId() : 0, contextAsset != null ? contextAsset.getType() : "");
        }
        noteState.setContent(content);
        AssetHelper.saveState(requireContext(), noteState);
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(noteState);
        }
    }
}
