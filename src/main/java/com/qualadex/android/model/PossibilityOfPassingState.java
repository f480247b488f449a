package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * The user's estimated possibility of passing (the user's row of possibility_of_passing), with
 * the number of questions it was worked out from.
 */
public class PossibilityOfPassingState implements Serializable {

    private int questions_answered;

    /**
     * Reads the possibility_of_passing columns the cursor holds; missing columns are skipped.
     */
    public PossibilityOfPassingState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("questions_answered")) != -1) {
            questions_answered = cursor.getInt(columnIndex);
        }
    }

    public int getQuestionsAnswered() {
        return questions_answered;
    }

    @NonNull
    @Override
    public String toString() {
        return "PossibilityOfPassingState{questions_answered=" + questions_answered + "}";
    }
}
