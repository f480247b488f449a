/*
 * Holds one navigation_groups row as a model that moves between three forms: a cursor row, a
 * Parcel, and ContentValues written back through the NavigationGroups content URI. Each form
 * handles the base class's part first and then the group's own name and timestamps. The Parcel
 * constructor must read in exactly the order writeToParcel writes.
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
 * A named group of navigation items (table navigation_groups), e.g. the bottom bar, a menu or a
 * widget's items.
 */
@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    /**
     * Lets Android rebuild groups from a Parcel through the Parcel constructor; newArray returns
     * an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {
        @Override
        public NavigationGroupAsset createFromParcel(Parcel source) {
            return new NavigationGroupAsset(source);
        }

        @Override
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public NavigationGroupAsset() {
        super();
    }

    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a column the query did not select, so a partial projection
        // leaves that field null or 0 instead of failing.
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(column);
        }
    }

    public NavigationGroupAsset(Parcel source) {
        super(source);
        name = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    /**
     * Writes base fields first, then name, created_at and updated_at; changing this order means
     * changing the Parcel constructor to match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }
}
