package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * The user's bookmark on a record (a row of bookmarks): the bookmarked record by id and type, the
 * record it was bookmarked in (e.g. its category), and whether it was removed again. A removed
 * bookmark keeps its row with deleted set, so the removal is synced too.
 */
public class BookmarkState {

    private int bookmarkable_id;
    private String bookmarkable_type;
    private int context_id;
    private String context_type;
    private long mobile_created_at;
    private boolean deleted;

    /**
     * A new bookmark of the given record in the given context.
     */
    public BookmarkState(int bookmarkableId, @NonNull String bookmarkableType, int contextId, @NonNull String contextType) {
        this.bookmarkable_id = bookmarkableId;
        this.bookmarkable_type = bookmarkableType;
        this.context_id = contextId;
        this.context_type = contextType;
    }

    /**
     * Reads the bookmarks columns the cursor holds; missing columns are skipped.
     */
    public BookmarkState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("bookmarkable_id")) != -1) {
            bookmarkable_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("bookmarkable_type")) != -1) {
            bookmarkable_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("context_id")) != -1) {
            context_id = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("context_type")) != -1) {
            context_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("mobile_created_at")) != -1) {
            mobile_created_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("deleted")) != -1) {
            deleted = cursor.getInt(columnIndex) != 0;
        }
    }

    /**
     * The columns of the row; the provider adds the user.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookmarkable_id", bookmarkable_id);
        contentValues.put("bookmarkable_type", bookmarkable_type);
        contentValues.put("context_id", context_id);
        contentValues.put("context_type", context_type);
        contentValues.put("mobile_created_at", mobile_created_at);
        contentValues.put("deleted", deleted ? 1 : 0);
        return contentValues;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "BookmarkState{" + bookmarkable_type + " " + bookmarkable_id + " in " + context_type + " "
                + context_id + ", deleted=" + deleted + "}";
    }
}
