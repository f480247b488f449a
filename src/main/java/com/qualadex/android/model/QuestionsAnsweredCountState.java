package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * How many questions the user answered on one day (a row of questions_answered_count_states).
 */
public class QuestionsAnsweredCountState {

    private String date;
    private int count;

    /**
     * Reads the questions_answered_count_states columns the cursor holds; missing columns are
     * skipped.
     */
    public QuestionsAnsweredCountState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("date")) != -1) {
            date = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("count")) != -1) {
            count = cursor.getInt(columnIndex);
        }
    }

    public int getCount() {
        return count;
    }

    @NonNull
    @Override
    public String toString() {
        return "QuestionsAnsweredCountState{" + date + ": " + count + "}";
    }
}
