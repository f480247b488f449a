/*
 * Shows a "view all comments" button under a flashcard discussion while it is expanded and some
 * comments are still hidden. A click raises the shared numVisibleComments to the full count and
 * tells the adapter how many rows were added. In any other case bindAsset hides the button.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DiscussionLoader;

public class FlashcardFooterHolder extends BaseViewHolder {

    private final Button viewAllComments;

    public FlashcardFooterHolder(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {

        this(LayoutInflater.from(context).inflate(
                R.layout.flashcard_footer,
                parent,
                false), viewHolderAdapterNotifier);
    }

    /**
     * Example: with 10 comments and 3 visible, 7 rows are inserted at the footer's own position.
     * That pushes the footer to position + 7, which is refreshed so it rebinds and hides the
     * button, since no comments are hidden any more.
     */
    private void showAllComments(int numComments, DiscussionLoader.DiscussionData discussionData, Context context, View view) {
        int numberToShow = numComments - discussionData.numVisibleComments;
        // Updated before notifying, so the inserted rows and the refreshed footer both see the new
        // count.
        discussionData.numVisibleComments = numComments;

        int position = getAdapterPosition();
        mViewHolderAdapterNotifier.adapterItemRangeInserted(position, numberToShow);
        mViewHolderAdapterNotifier.adapterItemChanged(position + numberToShow);

        Analytics.getInstance().trackEvent(R.string.event_viewed_all_comments,
                Utils.getFlashcardEventProperties(context, discussionData.flashcardAsset));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        DiscussionLoader.DiscussionData discussionData = (DiscussionLoader.DiscussionData)asset;

        // With null data the views stay as they were last bound.
        if (discussionData == null) {
            return;
        }

        int numComments = discussionData.discussionAssets.size();

        if (discussionData.isExpanded && discussionData.numVisibleComments < numComments) {

            viewAllComments.setText(context.getString(R.string.view_all_x_comments, numComments));
            viewAllComments.setVisibility(View.VISIBLE);
            viewAllComments.setOnClickListener(
                    view -> showAllComments(numComments, discussionData, context, view));

        } else {
            viewAllComments.setVisibility(View.GONE);
        }
    }

    private FlashcardFooterHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView, viewHolderAdapterNotifier);

        viewAllComments = itemView.findViewById(R.id.view_all_comments);
    }
}
