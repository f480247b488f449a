package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A quiz the user built from chosen flashcards (a row of user_quizzes, keyed by _id), with its
 * flashcards once loaded. Its category_id is the category its flashcard states are kept under.
 */
public class UserQuizAsset extends BaseAsset {

    public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
        @Override
        public UserQuizAsset createFromParcel(Parcel source) {
            return new UserQuizAsset(source);
        }

        @Override
        public UserQuizAsset[] newArray(int size) {
            return new UserQuizAsset[size];
        }
    };

    private int quiz_id;
    private String quiz_name;
    private int category_id;
    private boolean review_after_finish;
    private int user_id;
    private boolean deleted;

    private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public UserQuizAsset() {
    }

    /**
     * Reads the user_quizzes columns the cursor holds, _id as the id; missing columns keep their
     * defaults.
     */
    public UserQuizAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("_id")) != -1) {
            id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("quiz_id")) != -1) {
            quiz_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("quiz_name")) != -1) {
            quiz_name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("review_after_finish")) != -1) {
            review_after_finish = cursor.getInt(c) != 0;
        }
        if ((c = cursor.getColumnIndex("user_id")) != -1) {
            user_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("deleted")) != -1) {
            deleted = cursor.getInt(c) != 0;
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public UserQuizAsset(Parcel source) {
        super(source);
        quiz_id = source.readInt();
        quiz_name = source.readString();
        category_id = source.readInt();
        review_after_finish = source.readByte() != 0;
        user_id = source.readInt();
        deleted = source.readByte() != 0;
        flashcardAssets = source.createTypedArrayList(FlashcardAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeString(quiz_name);
        dest.writeInt(category_id);
        dest.writeByte(review_after_finish ? (byte) 1 : (byte) 0);
        dest.writeInt(user_id);
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        dest.writeTypedList(flashcardAssets);
    }

    /**
     * The user_quizzes columns; _id only once the quiz is stored, so that a new quiz gets one.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != 0) {
            values.put("_id", id);
        }
        values.put("quiz_id", quiz_id);
        values.put("quiz_name", quiz_name);
        values.put("category_id", category_id);
        values.put("review_after_finish", review_after_finish);
        values.put("user_id", user_id);
        values.put("deleted", deleted);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * The quiz's flashcards; empty until they are loaded.
     */
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public void setFlashcardAssets(ArrayList<FlashcardAsset> flashcardAssets) {
        this.flashcardAssets = flashcardAssets;
    }
}
