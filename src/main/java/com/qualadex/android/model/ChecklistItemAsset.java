/*
 * Holds one checklist item row and copies it between a cursor, a Parcel and ContentValues for
 * DatabaseContract.ChecklistItems. The row has the parent checklist id, a label, an action with
 * its count in value, a navigation item id, a sort_order and two timestamps. All three forms use
 * the same eight fields, and the Parcel pair writes and reads them in one order after the
 * superclass part.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A task of a checklist (a row of checklist_items): done when the user performs action value
 * times; tapping it opens the navigation item.
 */
@Api(path = "checklist_items")
public class ChecklistItemAsset extends BaseAsset {

    /**
     * ChecklistAsset's Parcel constructor rebuilds its item list through this object, so it must
     * keep calling this class's Parcel constructor.
     */
    public static final Parcelable.Creator<ChecklistItemAsset> CREATOR = new Parcelable.Creator<ChecklistItemAsset>() {
        @Override
        public ChecklistItemAsset createFromParcel(Parcel source) {
            return new ChecklistItemAsset(source);
        }

        @Override
        public ChecklistItemAsset[] newArray(int size) {
            return new ChecklistItemAsset[size];
        }
    };

    @Expose private int checklist_id;
    @Expose private String display_name;
    @Expose private String action;
    @Expose private int value;
    @Expose private int navigation_item_id;
    @Expose private int sort_order;
    @Expose private long created_at;
    @Expose private long updated_at;

    public ChecklistItemAsset() {
    }

    /**
     * Reads the checklist_items columns the cursor holds; missing columns keep their defaults.
     */
    public ChecklistItemAsset(Cursor cursor) {
        super(cursor);
        // One index variable serves all eight lookups; a column the query did not select gives -1,
        // and its field keeps its default, which is 0 for ints and longs and null for strings.
        int c;
        if ((c = cursor.getColumnIndex("checklist_id")) != -1) {
            checklist_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("action")) != -1) {
            action = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("value")) != -1) {
            value = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("navigation_item_id")) != -1) {
            navigation_item_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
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
    public ChecklistItemAsset(Parcel source) {
        super(source);
        checklist_id = source.readInt();
        display_name = source.readString();
        action = source.readString();
        value = source.readInt();
        navigation_item_id = source.readInt();
        sort_order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved after the superclass part, so changing the type or
        // position of one field here without the same change in the Parcel constructor shifts
        // every later read.
        super.writeToParcel(dest, flags);
        dest.writeInt(checklist_id);
        dest.writeString(display_name);
        dest.writeString(action);
        dest.writeInt(value);
        dest.writeInt(navigation_item_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        // Every field is put, including the zero values left by a partial cursor, so saving such
        // an object writes 0 into those columns rather than leaving them untouched.
        ContentValues values = super.getContentValues();
        values.put("checklist_id", checklist_id);
        values.put("display_name", display_name);
        values.put("action", action);
        values.put("value", value);
        values.put("navigation_item_id", navigation_item_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistItems.CONTENT_URI;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * Gives 0 when navigation_item_id was not in the cursor's projection.
     */
    public int getNavigationItemId() {
        return navigation_item_id;
    }
}
