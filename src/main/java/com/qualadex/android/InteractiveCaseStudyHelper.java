package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.QuizGroupingAsset;

/**
 * Static helpers for interactive case studies.
 */
public class InteractiveCaseStudyHelper {

    /**
     * Loads the user's progress through a case study's questions and sets its card state (1 not
     * started, 2 in progress, 4 completed). Reads the database, so call it off the main thread.
     */
    public static void loadCaseStudyInfo(@NonNull Context context, @NonNull GroupingAsset groupingAsset) {
        QuizGroupingAsset questions = new QuizGroupingAsset(groupingAsset);
        AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context, questions);
        groupingAsset.setState(questions.getState());
        Debug.v("groupingId: %d, state: %d", groupingAsset.getId(), groupingAsset.getState());
    }
}
