package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * A loader that reloads the data of a {@link TopicAsset}.
 */
public class TopicLoader extends AsyncTaskLoader<TopicAsset> {

    /**
     * The asset passed in. Its ids, case-study primary association and subTopicPath are used as
     * the source for the reload.
     */
    private TopicAsset mTopicAsset;

    // Keep a reference so loader can be reset after onLoadFinished().
    private TopicAsset mLoadedTopicAsset;

    /**
     * Constructs the loader for the given {@link TopicAsset}.
     */
    public TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        super(context);

        mTopicAsset = topicAsset;

        Debug.v("topicId: %d, categoryId: %d", topicAsset.getId(), topicAsset.getCategoryId());
    }

    /*
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // The cache is null after a load that found no topic, so the next start queries again.
        if (mLoadedTopicAsset == null) {
            // Take the data in loadInBackground() and deliver to onLoadFinished of the loader callback.
            forceLoad();
        }
    }

    /*
     * Runs on a worker thread.
     *
     * This is where the task of loading the {@link TopicAsset} takes place.
     */
    @Override
    public TopicAsset loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Reload the topic from the database.
        TopicAsset topicAsset = AssetHelper.loadTopicAsset(context, mTopicAsset.getId());

        // A null result, for example a topic no longer in the database, is returned as is and is
        // not cached.
        if (topicAsset != null) {
            // Load the attached primary asset and category assets associables:
            // For a case study, keep the primary asset association already present in mTopicAsset.
            AssetAssociable primaryAssetAssociable = mTopicAsset.getAssetAssociablePrimary();
            // A case study keeps the primary association it was opened with. Other topic types, or
            // a case study without one, reload it from the database.
            if (!"Case Study".equals(mTopicAsset.getTopicType()) || primaryAssetAssociable == null) {
                primaryAssetAssociable = AssetHelper.loadTopicAssetAssociationsPrimary(context, mTopicAsset.getId());
            }
            topicAsset.setAssetAssociablePrimary(primaryAssetAssociable);
            ArrayList<AssetAssociable> associables = AssetHelper.loadTopicAssetAssociationsContent(context, mTopicAsset.getId());
            topicAsset.setAssetAssociables(associables);

            // Load the subTopics of this topic.
            ArrayList<TopicAsset> subTopics = AssetHelper.loadTopicAssetSubtopics(context, mTopicAsset.getId());
            topicAsset.setSubTopics(subTopics);

            // Build the associables list for each subTopic.
            for (TopicAsset subTopic : topicAsset.getSubTopics()) {
                ArrayList<AssetAssociable> subtopicAssociables = AssetHelper.loadTopicAssetAssociationsContent(context, subTopic.getId());
                subTopic.setAssetAssociables(subtopicAssociables);
            }

            boolean includeDeleted = false;
            // Deleted categories are excluded. When none is found, the topic and its subtopics
            // keep the category values loaded from the database.
            CategoryAsset categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), mTopicAsset.getCategoryId(), includeDeleted, false);

            if (categoryAsset != null) {
                int categoryId = categoryAsset.getId();
                String categoryName = categoryAsset.getName();

                topicAsset.setCategoryId(categoryId);
                topicAsset.setCategoryName(categoryName);

                // Set the parent categoryId and categoryName on the subTopics as well.
                for (TopicAsset subTopic : topicAsset.getSubTopics()) {
                    // Subtopics are given the parent's category, since their own loads do not set
                    // it.
                    subTopic.setCategoryId(categoryId);
                    subTopic.setCategoryName(categoryName);
                }
            }

            // Carry over the current subTopicPath.
            topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());

            // Load the up/down rating state.
            RatingState ratingState = AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), topicAsset.getId(), "Topic", "updown");
            // The rating lookup uses the reloaded topic's id with the "Topic" type and the
            // "updown" kind.
            topicAsset.setRatingState(ratingState);
        }

        Debug.v("topic: %s", topicAsset);

        mLoadedTopicAsset = topicAsset;

        return topicAsset;
    }
}
