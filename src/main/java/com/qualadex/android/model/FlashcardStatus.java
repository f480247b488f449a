package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Locale;

/**
 * The ids of the flashcard statuses (table flashcard_statuses): the green, yellow and red marks a
 * user gives a card, and unanswered. Read once and kept until {@link #destroy()}; a status is
 * found by its name without case.
 */
public class FlashcardStatus {

    private static FlashcardStatus sInstance;

    public int green;
    public int yellow;
    public int red;
    public int unanswered;

    private FlashcardStatus(@NonNull Context context) {
        Cursor cursor = context.getContentResolver().query(DatabaseContract.FlashcardStatuses.CONTENT_URI,
                new String[]{"id", "name"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                switch (String.valueOf(cursor.getString(1)).toLowerCase(Locale.US).trim()) {
                    case "green":
                        green = id;
                        break;
                    case "yellow":
                        yellow = id;
                        break;
                    case "red":
                        red = id;
                        break;
                    case "unanswered":
                        unanswered = id;
                        break;
                }
            }
            cursor.close();
        }
        Debug.v("green: %d, yellow: %d, red: %d, unanswered: %d", green, yellow, red, unanswered);
    }

    /**
     * The statuses, read from the database on the first call after start or {@link #destroy()}.
     */
    public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new FlashcardStatus(context);
        }
        return sInstance;
    }

    /**
     * Drops the kept statuses, so the next {@link #getInstance(Context)} reads them again.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }
}
