package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * The user's note on a record (a row of notes): the noted record by id and type, the record it
 * was written in, and its text. Parcelable, so the note dialog can keep it in its arguments.
 */
public class NoteState extends Asset {

    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel source) {
            return new NoteState(source);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };

    private int notable_id;
    private String notable_type;
    private int context_id;
    private String context_type;
    private String content;
    private long created_at;
    private long updated_at;

    /**
     * A new, empty note on a record, written in the given context (0 and "" for none).
     */
    public NoteState(int notableId, @NonNull String notableType, int contextId, @NonNull String contextType) {
        notable_id = notableId;
        notable_type = notableType;
        context_id = contextId;
        context_type = contextType;
        created_at = System.currentTimeMillis();
    }

    /**
     * Reads the notes columns the cursor holds; missing columns are skipped.
     */
    public NoteState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("notable_id")) != -1) {
            notable_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("notable_type")) != -1) {
            notable_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("context_id")) != -1) {
            context_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("context_type")) != -1) {
            context_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(columnIndex);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public NoteState(Parcel source) {
        notable_id = source.readInt();
        notable_type = source.readString();
        context_id = source.readInt();
        context_type = source.readString();
        content = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * The columns of the note as stored, unsynced; an empty note is stored as deleted. The
     * provider adds the user.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("notable_id", notable_id);
        values.put("notable_type", notable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type);
        values.put("content", content);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("deleted", TextUtils.isEmpty(content) ? 1 : 0);
        values.put("synced", 0);
        return values;
    }

    public String getContent() {
        return content;
    }

    /**
     * Sets the text and the time it was updated.
     */
    public void setContent(String content) {
        this.content = content;
        updated_at = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public String toString() {
        return "NoteState{" + notable_type + " " + notable_id + " in " + context_type + " " + context_id
                + ", content=" + content + "}";
    }
}
