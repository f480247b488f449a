/*
 * Feeds a RecyclerView one row per DiscussionAsset, each row built and filled by
 * DiscussionsListItemHolder with the adapter's context. The list starts empty, so nothing shows
 * until updateData is called, which swaps in the caller's list and redraws every row.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.viewholder.DiscussionsListItemHolder;

import java.util.ArrayList;

/**
 * The user's comments, one row each.
 */
public class DiscussionsAdapter extends RecyclerView.Adapter<DiscussionsListItemHolder> {

    private final Context mContext;
    private ArrayList<DiscussionAsset> mDiscussionAssets = new ArrayList<>();

    public DiscussionsAdapter(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Shows these comments instead of the ones shown so far.
     */
    public void updateData(@NonNull ArrayList<DiscussionAsset> discussionAssets) {
        // The caller's list is kept as is, not copied, so later changes to it should be followed
        // by another call here to redraw.
        mDiscussionAssets = discussionAssets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DiscussionsListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DiscussionsListItemHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscussionsListItemHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, i.e. the current list's size.
        holder.bindAsset(mContext, mDiscussionAssets.get(position));
    }

    @Override
    public int getItemCount() {
        return mDiscussionAssets.size();
    }
}
