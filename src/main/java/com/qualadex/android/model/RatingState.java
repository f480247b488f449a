package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user's rating of a record (a row of rating_states) of one rating type, e.g. "updown" where
 * 1 is up and 0 is down. A null rating is a rating taken back.
 */
public class RatingState {

    private int rateable_id;
    private String rateable_type;
    private String rating_type;
    private Integer rating;
    private long mobile_created_at;

    /**
     * A new rating of the given record.
     */
    public RatingState(int rateableId, @NonNull String rateableType, @NonNull String ratingType, @Nullable Integer rating) {
        this.rateable_id = rateableId;
        this.rateable_type = rateableType;
        this.rating_type = ratingType;
        this.rating = rating;
    }

    /**
     * Reads the rating_states columns the cursor holds; missing columns are skipped and a NULL
     * rating stays null.
     */
    public RatingState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("rateable_id")) != -1) {
            rateable_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("rateable_type")) != -1) {
            rateable_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("rating_type")) != -1) {
            rating_type = cursor.getString(columnIndex);
        }

        if (((columnIndex = cursor.getColumnIndex("rating")) != -1) && !cursor.isNull(columnIndex)) {
            rating = cursor.getInt(columnIndex);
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
        contentValues.put("rateable_id", rateable_id);
        contentValues.put("rateable_type", rateable_type);
        contentValues.put("rating_type", rating_type);
        contentValues.put("rating", rating);
        contentValues.put("mobile_created_at", mobile_created_at);
        return contentValues;
    }

    @Nullable
    public Integer getRating() {
        return rating;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "RatingState{" + rateable_type + " " + rateable_id + ", " + rating_type + "=" + rating + "}";
    }
}
