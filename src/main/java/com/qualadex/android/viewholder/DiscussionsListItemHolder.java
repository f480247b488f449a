/*
 * Shows one comment's message in a list of discussions and opens that comment's flashcard
 * discussion when tapped. Holders built here get no adapter notifier.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class DiscussionsListItemHolder extends BaseViewHolder {

    private final TextView mComment;

    public DiscussionsListItemHolder(
            @NonNull Context context,
            @NonNull ViewGroup parent) {

        this(LayoutInflater.from(context).inflate(
                R.layout.discussions_list_item,
                parent,
                false));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        DiscussionAsset discussionAsset = (DiscussionAsset) asset;

        mComment.setText(discussionAsset.getMessage());

        // Only comments whose resource type is "flashcard" navigate, and taps on any other type do
        // nothing. A navigation item with the internal flashcard-discussion destination and the
        // comment's resource id goes to FragmentFactory, which needs context to be a
        // FragmentActivity.
        itemView.setOnClickListener(v -> {
            if ("flashcard".equals(discussionAsset.getResourceType())) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_discussion_flashcard");
                navigationItemAsset.setResourceId(discussionAsset.getResourceId());
                FragmentActivity activity = (FragmentActivity) context;
                FragmentFactory.setFragment(activity, navigationItemAsset);
            }
        });
    }

    private DiscussionsListItemHolder(@NonNull View itemView) {
        super(itemView);

        mComment = itemView.findViewById(R.id.comment);
    }
}
