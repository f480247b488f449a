package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Locale;

/**
 * The ids of the quiz category statuses (table category_statuses), read once and kept. A status
 * is found by its name without case, spaces or punctuation, e.g. "Not Started".
 */
public class CategoryStatus {

    private static CategoryStatus sInstance;

    public int notStarted;
    public int inProgress;
    public int completed;

    private CategoryStatus(@NonNull Context context) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                switch (String.valueOf(cursor.getString(1)).toLowerCase(Locale.US).replaceAll("[^a-z]", "")) {
                    case "notstarted":
                        notStarted = id;
                        break;
                    case "inprogress":
                        inProgress = id;
                        break;
                    case "completed":
                        completed = id;
                        break;
                }
            }
            cursor.close();
        }
        Debug.v("notStarted: %d, inProgress: %d, completed: %d", notStarted, inProgress, completed);
    }

    /**
     * The statuses, read from the database on the first call.
     */
    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new CategoryStatus(context);
        }
        return sInstance;
    }
}
