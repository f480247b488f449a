/*
 * Draws the header row of a flashcard's discussion and lets the user expand or collapse its
 * comments. bindAsset reads a DiscussionLoader.DiscussionData and wires two clicks. Tapping the
 * row flips isExpanded on that shared data and reports the rows that appeared or vanished through
 * the inherited notifier. The add-comment action opens a discussion dialog for the flashcard. The
 * public constructor inflates the layout through the private one, then stores the dismiss
 * listener.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.DiscussionDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;

public class DiscussionHeaderHolder extends BaseViewHolder {

    private final TextView commentCount;
    private final ImageView toggleArrow;
    private final TextView addComment;

    /**
     * Assigned only after the private constructor returns. It is handed to the dialog that
     * openFlashcardDiscussion opens, so the host hears when that dialog closes.
     */
    private SuperDialogFragment.OnDismissListener dialogDismissListener;

    public DiscussionHeaderHolder(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier,
            @NonNull SuperDialogFragment.OnDismissListener onDismissListener) {

        this(LayoutInflater.from(context).inflate(
                R.layout.discussion_header,
                parent,
                false), viewHolderAdapterNotifier);
        dialogDismissListener = onDismissListener;
    }

    /**
     * Builds a fresh DiscussionAsset tied to the flashcard by resource type and id and opens it in
     * non-editing mode. The cast means context must be a FragmentActivity.
     */
    private void openFlashcardDiscussion(DiscussionLoader.DiscussionData discussionData, Context context, View view) {
        DiscussionAsset discussionAsset = new DiscussionAsset();
        discussionAsset.setResourceType("flashcard");
        discussionAsset.setResourceId(discussionData.flashcardAsset.getId());
        discussionAsset.flashcardAsset = discussionData.flashcardAsset;
        DiscussionDialogFragment dialog = DiscussionDialogFragment.newInstance(discussionAsset, false);
        dialog.setOnDismissListener(dialogDismissListener);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), DiscussionDialogFragment.class.getSimpleName());
    }

    private void toggleComments(DiscussionLoader.DiscussionData discussionData, Context context, View view) {
        int position = getAdapterPosition();
        int numComments = discussionData.getVisibleCommentsCount();

        // The flipped flag is written into the shared data before any notification, so rows the
        // adapter rebinds read the new state.
        boolean expanded = discussionData.isExpanded;
        expanded = !expanded;
        discussionData.isExpanded = expanded;

        // Example: the header is at 3 with 4 visible comments. Expanding inserts rows 4 to 7 and
        // refreshes row 8, just past them. Collapsing removes rows 4 to 7 and refreshes row 4,
        // which the next row now occupies.
        if (expanded) {
            mViewHolderAdapterNotifier.adapterItemRangeInserted(position + 1, numComments);
            mViewHolderAdapterNotifier.adapterItemChanged(position + numComments + 1);
        } else {
            mViewHolderAdapterNotifier.adapterItemRangeRemoved(position + 1, numComments);
            mViewHolderAdapterNotifier.adapterItemChanged(position + 1);
        }
        // Refreshes the header itself so that bindAsset redraws the arrow and the add-comment
        // visibility.
        mViewHolderAdapterNotifier.adapterItemChanged(position);

        Analytics.getInstance().trackEvent(R.string.event_hide_show_comments,
                Utils.getFlashcardEventProperties(context, discussionData.flashcardAsset));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        DiscussionLoader.DiscussionData discussionData = (DiscussionLoader.DiscussionData)asset;

        // The label counts the whole comment list, not the visible count used when toggling. The
        // singular string is used only for exactly one comment.
        int numComments = discussionData.discussionAssets.size();
        commentCount.setText(context.getString(numComments == 1 ?
                R.string.x_comment : R.string.x_comments, numComments));
        toggleArrow.setRotation(discussionData.isExpanded ? 0.0f : 180.0f);
        addComment.setVisibility(!discussionData.isExpanded ? View.GONE : View.VISIBLE);

        // Listeners are replaced on each bind, so a recycled holder acts on the data it last
        // bound.
        addComment.setOnClickListener(view -> openFlashcardDiscussion(discussionData, context, view));
        itemView.setOnClickListener(view -> toggleComments(discussionData, context, view));
    }

    private DiscussionHeaderHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView, viewHolderAdapterNotifier);

        commentCount = itemView.findViewById(R.id.comment_count);
        toggleArrow = itemView.findViewById(R.id.toggle_arrow);
        addComment = itemView.findViewById(R.id.add_comment);
    }
}
