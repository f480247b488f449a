/*
 * Holds one category type as three strings and copies it between a database cursor, an Android
 * Parcel and ContentValues for the table at DatabaseContract.CategoryTypes. Each form handles the
 * superclass part first and then the same three fields, so a field added in one place must be
 * added at the same position in the others.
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
 * A kind of category (a row of category_types), with the words that count its members, e.g.
 * "topic" and "topics".
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * Android rebuilds instances from a Parcel through this object, which calls the Parcel
     * constructor; the framework looks it up by the public static name CREATOR.
     */
    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel source) {
            return new CategoryTypeAsset(source);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    @Expose private String name;
    @Expose private String display_name_singular;
    @Expose private String display_name_plural;

    public CategoryTypeAsset() {
    }

    /**
     * Reads the category_types columns the cursor holds; missing columns keep their defaults.
     */
    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);
        // One index variable is reused for every lookup; getColumnIndex gives -1 when the query
        // did not select that column, so a partial projection leaves, for example, name null.
        int c;
        if ((c = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("display_name_singular")) != -1) {
            display_name_singular = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("display_name_plural")) != -1) {
            display_name_plural = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public CategoryTypeAsset(Parcel source) {
        super(source);
        name = source.readString();
        display_name_singular = source.readString();
        display_name_plural = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first and these three follow; the Parcel constructor must read
        // them in that same order, or each string lands in the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    @Override
    public ContentValues getContentValues() {
        // Builds on the superclass's values and adds the three columns; a null string is stored as
        // a null value.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }
}
