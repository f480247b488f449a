/*
 * Holds one navigation_icons row (its filename, url and timestamps) and converts it between a
 * cursor row, a Parcel, and ContentValues stored through the NavigationIcons content URI. Every
 * conversion delegates to the base class before handling its own fields. The Parcel constructor
 * reads the fields in the same sequence writeToParcel writes them, so the two must change
 * together.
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
 * An icon navigation items refer to by navigation_icon_id (table navigation_icons); the app shows
 * its own drawable nav_icon_<id> for it.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    /**
     * Android rebuilds icons from a Parcel through this creator, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel source) {
            return new NavigationIconAsset(source);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    @Expose
    private String filename;

    @Expose
    private String url;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public NavigationIconAsset() {
        super();
    }

    public NavigationIconAsset(Cursor cursor) {
        super(cursor);
        // Each column is read only when the cursor has it; a missing filename or url stays null,
        // and missing timestamps stay 0.
        int column;
        if ((column = cursor.getColumnIndex("filename")) != -1) {
            filename = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(column);
        }
    }

    public NavigationIconAsset(Parcel source) {
        super(source);
        // The order must match writeToParcel (filename, url, created_at, updated_at); a mismatch
        // shifts every later read.
        filename = source.readString();
        url = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("filename", filename);
        values.put("url", url);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }
}
