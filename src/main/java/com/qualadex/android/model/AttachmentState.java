package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * The user's playback position in an attachment (a row of attachment_states), read beside the
 * attachment's own columns.
 */
public class AttachmentState extends Asset {

    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {
        @Override
        public AttachmentState createFromParcel(Parcel source) {
            return new AttachmentState(source);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }
    };

    private int attachment_id;
    private int elapsed_seconds;
    private int current_timestamp;
    private int total_time;

    public AttachmentState() {
    }

    /**
     * Reads the attachment_states columns the cursor holds; missing columns are skipped, and a
     * row without a state (NULL from the outer join) reads as 0.
     */
    public AttachmentState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("attachment_id")) != -1) {
            attachment_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("elapsed_seconds")) != -1) {
            elapsed_seconds = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("current_timestamp")) != -1) {
            current_timestamp = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("total_time")) != -1) {
            total_time = cursor.getInt(columnIndex);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public AttachmentState(Parcel source) {
        attachment_id = source.readInt();
        elapsed_seconds = source.readInt();
        current_timestamp = source.readInt();
        total_time = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        dest.writeInt(current_timestamp);
        dest.writeInt(total_time);
    }

    /**
     * The attachment the state belongs to; 0 when the user has no saved state.
     */
    public int getAttachmentId() {
        return attachment_id;
    }

    /**
     * The playback position in seconds.
     */
    public int getCurrentTimestamp() {
        return current_timestamp;
    }

    public void setCurrentTimestamp(int currentTimestamp) {
        this.current_timestamp = currentTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttachmentState that = (AttachmentState) o;
        return attachment_id == that.attachment_id && elapsed_seconds == that.elapsed_seconds
                && current_timestamp == that.current_timestamp && total_time == that.total_time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attachment_id, elapsed_seconds, current_timestamp, total_time);
    }
}
