package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A library tag (a row of tags), with its place in the library and, once loaded, the topics and
 * attachments tagged with it.
 */
@Api(path = "tags")
@AssetType(type = "Tag")
public class TagAsset extends BaseAsset {

    public static final Parcelable.Creator<TagAsset> CREATOR = new Parcelable.Creator<TagAsset>() {
        @Override
        public TagAsset createFromParcel(Parcel source) {
            return new TagAsset(source);
        }

        @Override
        public TagAsset[] newArray(int size) {
            return new TagAsset[size];
        }
    };

    @Expose private String name;
    @Expose private boolean visibility;

    private LibraryTaggingAsset libraryTaggingAsset;

    /**
     * Not parcelled: screens that receive a tag load its assets again.
     */
    private ArrayList<Taggable> taggables;

    public TagAsset() {
    }

    /**
     * Reads the tags columns the cursor holds; missing columns keep their defaults.
     */
    public TagAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("visibility")) != -1) {
            visibility = cursor.getInt(c) != 0;
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public TagAsset(Parcel source) {
        super(source);
        name = source.readString();
        visibility = source.readByte() != 0;
        libraryTaggingAsset = source.readParcelable(LibraryTaggingAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeByte(visibility ? (byte) 1 : (byte) 0);
        dest.writeParcelable(libraryTaggingAsset, flags);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("visibility", visibility);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Tags.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    /**
     * The tag's place in the library, the context of bookmarks made from the library.
     */
    public BaseAsset getLibraryTaggingAsset() {
        return libraryTaggingAsset;
    }

    public void setLibraryTaggingAsset(LibraryTaggingAsset libraryTaggingAsset) {
        this.libraryTaggingAsset = libraryTaggingAsset;
    }

    /**
     * The topics and attachments tagged with the tag, in A - Z order; null until loaded.
     */
    @Nullable
    public ArrayList<Taggable> getTaggables() {
        return taggables;
    }

    public void setTaggables(ArrayList<Taggable> taggables) {
        this.taggables = taggables;
    }
}
