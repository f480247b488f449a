package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's answer to a flashcard in one category (a row of flashcard_states): the status mark,
 * the raw answer (the JSON of an {@link AnswerNumericEntry}, a {@link HotspotEntry}, an ordered
 * response or a matrix grid's picks), whether it was correct, the time taken and the scratchpad
 * image. A reset keeps the row but sets last_reset_at, which hides it until the card is answered
 * again.
 */
public class FlashcardState extends Asset {

    /**
     * The columns of a flashcard state, qualified, as the flashcard states queries join the
     * images and flashcards tables; images_url is the joined image's url.
     */
    public static final String[] PROJECTION = {
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.image_id",
            "images_url",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.correct",
            "flashcard_states.last_reset_at"
    };

    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel source) {
            return new FlashcardState(source);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    private static final Gson GSON = new Gson();

    private int flashcard_id;
    private int category_id;
    private int flashcard_status_id;
    private String raw_answer_data;
    private int image_id;
    private String images_url;
    private long time_in_seconds;
    private long mobile_created_at;
    private Boolean correct;
    private long last_reset_at;

    /**
     * A state not yet stored, with no answer.
     */
    public FlashcardState(int flashcardId, int categoryId, int flashcardStatusId) {
        flashcard_id = flashcardId;
        category_id = categoryId;
        flashcard_status_id = flashcardStatusId;
    }

    /**
     * Reads the flashcard_states columns the cursor holds; missing columns are skipped and a NULL
     * correct stays null (not answered).
     */
    public FlashcardState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("flashcard_id")) != -1) {
            flashcard_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("flashcard_status_id")) != -1) {
            flashcard_status_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("raw_answer_data")) != -1) {
            raw_answer_data = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("image_id")) != -1) {
            image_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("images_url")) != -1) {
            images_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("time_in_seconds")) != -1) {
            time_in_seconds = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("mobile_created_at")) != -1) {
            mobile_created_at = cursor.getLong(columnIndex);
        }

        if (((columnIndex = cursor.getColumnIndex("correct")) != -1) && !cursor.isNull(columnIndex)) {
            correct = cursor.getInt(columnIndex) != 0;
        }

        if ((columnIndex = cursor.getColumnIndex("last_reset_at")) != -1) {
            last_reset_at = cursor.getLong(columnIndex);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public FlashcardState(Parcel source) {
        flashcard_id = source.readInt();
        category_id = source.readInt();
        flashcard_status_id = source.readInt();
        raw_answer_data = source.readString();
        image_id = source.readInt();
        images_url = source.readString();
        time_in_seconds = source.readLong();
        mobile_created_at = source.readLong();
        correct = (Boolean) source.readValue(Boolean.class.getClassLoader());
        last_reset_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeString(raw_answer_data);
        dest.writeInt(image_id);
        dest.writeString(images_url);
        dest.writeLong(time_in_seconds);
        dest.writeLong(mobile_created_at);
        dest.writeValue(correct);
        dest.writeLong(last_reset_at);
    }

    /**
     * Forgets the answer (raw answer, correctness, time and image) and, if asked, the status mark,
     * and records the reset time.
     */
    public void reset(boolean resetAnswer, boolean resetStatus, int unansweredStatusId, long timestamp) {
        if (resetAnswer) {
            raw_answer_data = null;
            correct = null;
            time_in_seconds = 0;
            image_id = 0;
            images_url = null;
        }
        if (resetStatus) {
            flashcard_status_id = unansweredStatusId;
        }
        last_reset_at = timestamp;
    }

    /**
     * The columns of the state as stored, unsynced; the provider adds the user.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        values.put("time_in_seconds", time_in_seconds);
        values.put("mobile_created_at", mobile_created_at);
        values.put("correct", correct == null ? null : correct ? 1 : 0);
        values.put("last_reset_at", last_reset_at);
        values.put("synced", 0);
        return values;
    }

    public void setFlashcardStatusId(int flashcardStatusId) {
        this.flashcard_status_id = flashcardStatusId;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    public void setTimeInSeconds(long timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    /**
     * Whether the answer was correct; null when the card is not answered.
     */
    @Nullable
    public Boolean getCorrect() {
        return correct;
    }

    public long getTimeInSeconds() {
        return time_in_seconds;
    }

    /**
     * The id of the card's flashcard status (see {@link FlashcardStatus}).
     */
    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    @Nullable
    public String getRawAnswerData() {
        return raw_answer_data;
    }

    public void setRawAnswerData(@Nullable String rawAnswerData) {
        this.raw_answer_data = rawAnswerData;
    }

    /**
     * The raw answer read as a numeric entry; an empty entry without one.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        return AnswerNumericEntry.parse(raw_answer_data);
    }

    /**
     * The raw answer read as the point tapped on a hotspot image, or null without one.
     */
    @Nullable
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        return GSON.fromJson(raw_answer_data, HotspotEntry.class);
    }

    /**
     * The raw answer read as the picks on a matrix grid card: each row's flags by its answer id,
     * e.g. {"21":[false,true]}; null without one.
     */
    @Nullable
    public HashMap<Integer, ArrayList<Boolean>> getRawAnswerDataAsMatrixGridSelected() {
        return GSON.fromJson(raw_answer_data, new TypeToken<HashMap<Integer, ArrayList<Boolean>>>() {}.getType());
    }

    /**
     * The raw answer read as the answer ids of an ordered response card in the user's order, e.g.
     * [12,10,11]; null without one.
     */
    @Nullable
    public ArrayList<Integer> getRawAnswerDataAsOrderedResponse() {
        return GSON.fromJson(raw_answer_data, new TypeToken<ArrayList<Integer>>() {}.getType());
    }

    /**
     * The url of the scratchpad image once it is uploaded.
     */
    @Nullable
    public String getImageUrl() {
        return images_url;
    }

    /**
     * The name the scratchpad image is kept under on the device until it is uploaded.
     */
    @NonNull
    public String getLocalImageUrl() {
        return "flashcard_state_" + flashcard_id + "_" + category_id + ".png";
    }

    @NonNull
    @Override
    public String toString() {
        return "FlashcardState{flashcard_id=" + flashcard_id + ", category_id=" + category_id + ", status="
                + flashcard_status_id + ", correct=" + correct + ", raw_answer_data=" + raw_answer_data + "}";
    }
}
