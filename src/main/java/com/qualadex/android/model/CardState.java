package com.qualadex.android.model;

import androidx.annotation.DrawableRes;

/**
 * The progress a deck card shows for the asset it opens (a case study grouping or a learning
 * module): 0 not loaded yet, 1 not started, 2 in progress, 4 completed.
 */
public interface CardState {

    int getState();

    /**
     * The estimated minutes the asset takes; 0 when unknown.
     */
    int getCompletionTime();

    /**
     * The icon shown beside the completion time.
     */
    @DrawableRes
    int getIcon();

    /**
     * The text read out for the icon.
     */
    String getCardLabel();
}
