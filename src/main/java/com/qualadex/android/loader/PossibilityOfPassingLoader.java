package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.provider.DatabaseContract;

import java.io.Serializable;

/**
 * Loads the user's possibility of passing for the dashboard card.
 */
public class PossibilityOfPassingLoader extends AsyncTaskLoader<PossibilityOfPassingLoader.Data> {

    private static final String PREFS_TERMS_ACCEPTED = "prefs_possibility_of_passing_terms_accepted_";

    /**
     * The card's data. Its type is 1 while no possibility has been worked out for the user, 2 when
     * one has but the user has not yet accepted its terms, and 3 once the user has.
     */
    public static class Data implements Serializable {
        public int type;
        /** The card's text. */
        public String detailInfo;
        /** The possibility of passing in percent. */
        public int percentage;
        @Nullable
        public PossibilityOfPassingState possibilityOfPassingState;
        /** The statistics dialog's text, set by {@link #setupForUI(Context)}. */
        public String statsInfo;

        /**
         * Records whether the user accepted the terms of the estimate.
         */
        public void acceptTerms(@NonNull Context context, boolean accepted) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREFS_TERMS_ACCEPTED + UserHelper.getActiveUser(context), accepted).apply();
        }

        /**
         * Sets the texts the card and the statistics dialog show.
         */
        public void setupForUI(@NonNull Context context) {
            if (possibilityOfPassingState == null) {
                detailInfo = context.getString(R.string.possibility_of_passing_not_ready);
                statsInfo = detailInfo;
            } else {
                detailInfo = context.getString(R.string.possibility_of_passing_x, percentage);
                statsInfo = context.getString(R.string.possibility_of_passing_x_from_y_questions, percentage,
                        possibilityOfPassingState.getQuestionsAnswered());
            }
        }
    }

    public PossibilityOfPassingLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Data loadInBackground() {
        Context context = getContext();
        Data data = new Data();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data.possibilityOfPassingState = new PossibilityOfPassingState(cursor);
                data.percentage = cursor.getInt(cursor.getColumnIndexOrThrow("possibility_of_passing"));
            }
            cursor.close();
        }
        if (data.possibilityOfPassingState == null) {
            data.type = 1;
        } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_TERMS_ACCEPTED + UserHelper.getActiveUser(context), false)) {
            data.type = 3;
        } else {
            data.type = 2;
        }
        if (data.type == 2) {
            data.detailInfo = context.getString(R.string.possibility_of_passing_ready);
        } else {
            data.setupForUI(context);
        }
        return data;
    }
}
