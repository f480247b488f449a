package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The place of a tag in the library (a row of library_taggings): a primary tag has parent 0, a
 * secondary tag has its primary tag's tagging as parent. Bookmarks made from the library name it
 * as their context.
 */
@Api(path = "library_taggings")
@AssetType(type = "LibraryTagging")
public class LibraryTaggingAsset extends BaseAsset {

    public static final Parcelable.Creator<LibraryTaggingAsset> CREATOR = new Parcelable.Creator<LibraryTaggingAsset>() {
        @Override
        public LibraryTaggingAsset createFromParcel(Parcel source) {
            return new LibraryTaggingAsset(source);
        }

        @Override
        public LibraryTaggingAsset[] newArray(int size) {
            return new LibraryTaggingAsset[size];
        }
    };

    @Expose private int tag_id;
    @Expose private int sort_order;
    @Expose private int parent_id;

    public LibraryTaggingAsset() {
    }

    /**
     * Reads the library_taggings columns the cursor holds; missing columns keep their defaults.
     */
    public LibraryTaggingAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("tag_id")) != -1) {
            tag_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("parent_id")) != -1) {
            parent_id = cursor.getInt(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public LibraryTaggingAsset(Parcel source) {
        super(source);
        tag_id = source.readInt();
        sort_order = source.readInt();
        parent_id = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(tag_id);
        dest.writeInt(sort_order);
        dest.writeInt(parent_id);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("tag_id", tag_id);
        values.put("sort_order", sort_order);
        values.put("parent_id", parent_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LibraryTaggings.CONTENT_URI;
    }
}
