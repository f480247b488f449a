/*
 * Finds the category of the active user's most recent flashcard state and tallies the user's
 * progress through it. The resume query sorts that user's flashcard states newest first, so the
 * first row names the category. Its flashcards are then loaded, and each one's status is counted
 * into the total, the answered count and the red, yellow and green counts. With no rows, every
 * field keeps its default.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the quiz or flashcard category the user studied last, with the user's progress in it.
 */
public class ResumeLoader extends AsyncTaskLoader<ResumeLoader.ResumeData> {

    /**
     * The category to resume; all empty when the user has studied none.
     */
    public static class ResumeData {
        /**
         * Null when the user has no flashcard state; every other field then keeps its default.
         */
        @Nullable
        public CategoryAsset categoryAsset;
        public String title;
        public int total;
        public int totalAnswered;
        public int red;
        public int yellow;
        public int green;
        /** Whether the user does not own the category. */
        public boolean locked;
        /**
         * Holds all of the category's flashcards, so total is always its size.
         */
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }

    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // The user may have studied since the last load.
        forceLoad();
    }

    @Override
    public ResumeData loadInBackground() {
        Context context = getContext();
        ResumeData resumeData = new ResumeData();
        // Only the first row is read, so the descending creation-time order is what picks the last
        // studied category.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.buildResumeUri(),
                new String[]{"categories.*", "navigation_items.navigation_destination"}, "flashcard_states.user_id=?",
                new String[]{String.valueOf(UserHelper.getActiveUser(context))}, "flashcard_states.mobile_created_at DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                resumeData.categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        if (resumeData.categoryAsset != null) {
            int categoryId = resumeData.categoryAsset.getId();
            resumeData.title = resumeData.categoryAsset.getName();
            // Locked unless the category's id is among those the purchase orders cover.
            resumeData.locked = !AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), null).contains(categoryId);
            resumeData.flashcardAssets.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
            FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
            resumeData.total = resumeData.flashcardAssets.size();
            for (FlashcardAsset flashcardAsset : resumeData.flashcardAssets) {
                FlashcardState flashcardState = flashcardAsset.getFlashcardState();
                // A flashcard with no state counts as unanswered.
                int statusId = flashcardState != null ? flashcardState.getFlashcardStatusId() : flashcardStatus.unanswered;
                if (statusId != flashcardStatus.unanswered) {
                    resumeData.totalAnswered++;
                }
                // An answered status that is none of the three colours raises only totalAnswered.
                // For example, 10 flashcards with 3 stateless, 2 red and 5 green give total 10,
                // totalAnswered 7, red 2, yellow 0 and green 5.
                if (statusId == flashcardStatus.red) {
                    resumeData.red++;
                } else if (statusId == flashcardStatus.yellow) {
                    resumeData.yellow++;
                } else if (statusId == flashcardStatus.green) {
                    resumeData.green++;
                }
            }
        }
        return resumeData;
    }
}
