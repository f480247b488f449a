/*
 * Builds the rows of a single-choice filter dialog from a Bundle: a title row at position 0, then
 * one row per choice string. The Bundle supplies the title, the choices, the index of the current
 * choice and a layout style, "list" or "radio_button", which picks both the row layout and how
 * selection is drawn. Each choice row reports clicks to the one listener passed in, and the row's
 * tag carries the chosen index.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

import java.util.ArrayList;

public class LibraryFilterDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_ITEM = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final View.OnClickListener mOnClickListener;

    private String mLayoutStyle;
    private String mTitle;
    private ArrayList<String> mChoices;
    private int mCurrentSelectionIndex;

    public LibraryFilterDialogAdapter(@NonNull Context context, Bundle args,
                                      @NonNull View.OnClickListener onClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;
        // With a null Bundle every field keeps its default, so mChoices stays null and
        // getItemCount reports no rows at all.
        if(args != null) {
            mLayoutStyle  = args.getString("args_layout_style");
            mTitle = args.getString("args_title");
            mChoices = args.getStringArrayList("args_choices");
            // Bundle.getInt returns 0 when the key is absent, so the first choice counts as
            // selected by default.
            mCurrentSelectionIndex = args.getInt("args_current_selection_index");
        }
    }

    @Override
    public int getItemCount() {
        // A null choice list hides the title too; three choices give four rows.
        return mChoices != null ? mChoices.size() + 1 : 0; // offset for header
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only TitleHolder and ItemHolder implement the binder, so the blank fallback holder is
        // never bound.
        if(holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_TITLE:
                return new TitleHolder(mLayoutInflater.inflate(R.layout.library_filter_title_holder,
                        parent, false));
            case ITEM_TYPE_ITEM:
                // A missing or unrecognised style gives no layout to inflate and falls through to
                // the default branch, producing an empty placeholder row.
                if(mLayoutStyle != null) {
                    switch (mLayoutStyle) {
                        case "list":
                            return new ItemHolder(mLayoutInflater.inflate(R.layout.library_filter_list_item_holder,
                                    parent, false));
                        case "radio_button":
                            return new ItemHolder(mLayoutInflater.inflate(R.layout.library_filter_radio_item_holder,
                                    parent, false));
                        }
                }
            default:
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_TITLE : ITEM_TYPE_ITEM;
    }

    class TitleHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind() {
            title.setText(mTitle);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView item;
        private final View icon;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            icon = itemView.findViewById(R.id.icon);
            // The listener is attached once per created holder and shared by all rows, so it must
            // tell rows apart by the view's tag.
            itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public void bind() {
            // Adapter position 2 with the title at 0 maps to choice index 1.
            int index = getAdapterPosition() - 1; // offset header
            String choice = mChoices.get(index);
            item.setText(choice);
            // The current choice gets a null tag, so a click on it can be told apart from a click
            // on a different choice.
            itemView.setTag(index != mCurrentSelectionIndex ? index: null);
            if(mLayoutStyle != null) {
                switch (mLayoutStyle) {
                    case "list":
                        // In the list style, unselected rows show dimmed text at 0.6 alpha with
                        // the icon visible, while the selected row shows full-opacity text with
                        // the icon removed.
                        item.setAlpha(index != mCurrentSelectionIndex ? 0.6F : 1.0F);
                        icon.setVisibility(index != mCurrentSelectionIndex ? View.VISIBLE : View.GONE);
                        break;
                    case "radio_button":
                        // In the radio style the whole row is dimmed instead, and the icon's
                        // selected state draws the checked button.
                        itemView.setAlpha(index != mCurrentSelectionIndex ? 0.6F : 1.0F);
                        icon.setSelected(index == mCurrentSelectionIndex);
                        break;
                }
            }
        }
    }

}
