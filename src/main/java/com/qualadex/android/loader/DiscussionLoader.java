package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

/**
 * Loads the discussion of a flashcard from the server: its comments, each with its replies (the
 * comments whose resource is that comment). Delivers null when the server cannot be reached.
 */
public class DiscussionLoader extends Loader<DiscussionLoader.DiscussionData> {

    /**
     * How many comments show before "view all".
     */
    private static final int NUM_VISIBLE_COMMENTS = 3;

    /**
     * A flashcard's comments and how much of them shows.
     */
    public static class DiscussionData {

        public ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();

        /**
         * Whether the comments show under the header.
         */
        public boolean isExpanded;

        /**
         * How many of the comments show; the rest wait behind "view all".
         */
        public int numVisibleComments = NUM_VISIBLE_COMMENTS;

        public FlashcardAsset flashcardAsset;

        /**
         * The rows the visible comments take: one each, plus one per reply of an expanded one.
         */
        public int getVisibleCommentsCount() {
            int count = 0;
            for (int i = 0; i < Math.min(numVisibleComments, discussionAssets.size()); i++) {
                DiscussionAsset discussionAsset = discussionAssets.get(i);
                count += 1 + (discussionAsset.isExpanded ? discussionAsset.replies.size() : 0);
            }
            return count;
        }
    }

    private final FlashcardAsset mFlashcardAsset;

    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        super(context);
        mFlashcardAsset = flashcardAsset;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        Context context = getContext();
        DiscussionsLoader.load(context, "resource_type=flashcard&resource_id=" + mFlashcardAsset.getId(), comments -> {
            if (comments == null) {
                deliverResult(null);
                return;
            }
            DiscussionsLoader.load(context, "resource_type=discussion", replies -> {
                DiscussionData discussionData = new DiscussionData();
                discussionData.flashcardAsset = mFlashcardAsset;
                for (DiscussionAsset comment : comments) {
                    comment.isTopLevel = true;
                    comment.flashcardAsset = mFlashcardAsset;
                    comment.replies = new ArrayList<>();
                    if (replies != null) {
                        for (DiscussionAsset reply : replies) {
                            if (reply.getResourceId() == comment.getId()) {
                                reply.flashcardAsset = mFlashcardAsset;
                                comment.replies.add(reply);
                            }
                        }
                    }
                    discussionData.discussionAssets.add(comment);
                }
                deliverResult(discussionData);
            });
        });
    }
}
