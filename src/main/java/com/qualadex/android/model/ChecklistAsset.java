/*
 * Holds one checklist row plus two things that are not columns: its item list and the user's
 * state, which callers fill through the setters. The cursor constructor and getContentValues cover
 * only the five columns. The Parcel pair also carries the items and the state, so a checklist
 * passed between components keeps what was loaded, while a database write stores only the row.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A checklist of tasks for users of a classification in one context, e.g. "Onboarding" (a row of
 * checklists), with its items and the user's progress once loaded.
 */
@Api(path = "checklists")
public class ChecklistAsset extends BaseAsset {

    public static final Parcelable.Creator<ChecklistAsset> CREATOR = new Parcelable.Creator<ChecklistAsset>() {
        @Override
        public ChecklistAsset createFromParcel(Parcel source) {
            return new ChecklistAsset(source);
        }

        @Override
        public ChecklistAsset[] newArray(int size) {
            return new ChecklistAsset[size];
        }
    };

    @Expose private String context;
    @Expose private String display_name;
    @Expose private int classification_id;
    @Expose private long created_at;
    @Expose private long updated_at;

    /**
     * Starts empty, so getChecklistItems gives an empty list rather than null for a new or
     * cursor-read checklist; it is filled only by setChecklistItems or from a Parcel.
     */
    private ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
    /**
     * Stays null until setChecklistState is called or a Parcel supplies it; the cursor constructor
     * never sets it.
     */
    private ChecklistState checklistState;

    public ChecklistAsset() {
    }

    /**
     * Reads the checklists columns the cursor holds; missing columns keep their defaults.
     */
    public ChecklistAsset(Cursor cursor) {
        super(cursor);
        // Any column missing from the projection leaves its field at its default: null for strings
        // and 0 for the id and the two timestamps.
        int c;
        if ((c = cursor.getColumnIndex("context")) != -1) {
            context = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("classification_id")) != -1) {
            classification_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public ChecklistAsset(Parcel source) {
        super(source);
        context = source.readString();
        display_name = source.readString();
        classification_id = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        // Each item is rebuilt through ChecklistItemAsset.CREATOR; this must stay paired with
        // writeTypedList in writeToParcel.
        checklistItems = source.createTypedArrayList(ChecklistItemAsset.CREATOR);
        // Uses the class loader of ChecklistState so the framework can resolve its CREATOR; a null
        // written by writeParcelable reads back as null, so an unloaded state survives the trip.
        checklistState = source.readParcelable(ChecklistState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(context);
        dest.writeString(display_name);
        dest.writeInt(classification_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        // The items and then the state are written after the five columns, at the positions where
        // the Parcel constructor reads them.
        dest.writeTypedList(checklistItems);
        dest.writeParcelable(checklistState, flags);
    }

    @Override
    public ContentValues getContentValues() {
        // Covers only the row's columns, so saving a checklist does not store its items or its
        // state.
        ContentValues values = super.getContentValues();
        values.put("context", context);
        values.put("display_name", display_name);
        values.put("classification_id", classification_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Checklists.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * The items in checklist order; empty until they are loaded.
     */
    @NonNull
    public ArrayList<ChecklistItemAsset> getChecklistItems() {
        return checklistItems;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show in the
     * checklist.
     */
    public void setChecklistItems(@NonNull ArrayList<ChecklistItemAsset> checklistItems) {
        this.checklistItems = checklistItems;
    }

    /**
     * The user's progress, or null when none is loaded.
     */
    @Nullable
    public ChecklistState getChecklistState() {
        return checklistState;
    }

    public void setChecklistState(@Nullable ChecklistState checklistState) {
        this.checklistState = checklistState;
    }
}
