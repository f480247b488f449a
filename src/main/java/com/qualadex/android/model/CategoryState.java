package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * The user's progress through a quiz category (a row of category_states): its status, the number
 * of the question to resume at and the longest streak of correct answers.
 */
public class CategoryState {

    /**
     * The columns of a category state, qualified, as the category states queries join other
     * tables; the result columns keep their plain names.
     */
    public static final String[] PROJECTION = {
            "category_states._id",
            "category_states.category_id",
            "category_states.category_status_id",
            "category_states.number",
            "category_states.longest_streak",
            "category_states.mobile_created_at"
    };

    private int category_id;
    private int category_status_id;
    private int number;
    private int longest_streak;
    private long mobile_created_at;

    /**
     * A new state of the given category with the given status, at question 0.
     */
    public CategoryState(int categoryId, int categoryStatusId) {
        this.category_id = categoryId;
        this.category_status_id = categoryStatusId;
    }

    /**
     * Reads the category_states columns the cursor holds; missing columns are skipped.
     */
    public CategoryState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("category_status_id")) != -1) {
            category_status_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("longest_streak")) != -1) {
            longest_streak = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("mobile_created_at")) != -1) {
            mobile_created_at = cursor.getLong(columnIndex);
        }
    }

    /**
     * The columns of the row; the provider adds the user.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("category_id", category_id);
        contentValues.put("category_status_id", category_status_id);
        contentValues.put("number", number);
        contentValues.put("longest_streak", longest_streak);
        contentValues.put("mobile_created_at", mobile_created_at);
        return contentValues;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        this.category_status_id = categoryStatusId;
    }

    /**
     * The position of the question to resume the quiz at.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "CategoryState{category_id=" + category_id + ", status=" + category_status_id + ", number=" + number
                + ", longest_streak=" + longest_streak + "}";
    }
}
