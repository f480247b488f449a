/*
 * Maps one categories row between a Cursor, a Parcel and ContentValues, layering its fields after
 * BaseAsset's id. Booleans travel as integers in the Cursor and as single bytes in the Parcel.
 * navigationDestination goes through the Cursor and Parcel but is left out of the ContentValues,
 * so it is present only when a query joins it. The AssetType annotation makes getType return
 * "Category". CategoryInfo appends its own Parcel fields after these, so changing the Parcel
 * layout here shifts its reads too.
 */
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
 * A flashcard, quiz or topic category (a row of categories). Categories form a tree through
 * parent_category_id; category_type_id groups them under a navigation item.
 */
@Api(path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Builds plain categories only; CategoryInfo declares its own CREATOR, so it unparcels as
     * itself.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel source) {
            return new CategoryAsset(source);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    /**
     * An integer field reads 0 both from a NULL column and when the column is absent, so 0 cannot
     * be told apart from unset.
     */
    @Expose private String name;
    @Expose private int number;
    @Expose private int parent_category_id;
    @Expose private int category_type_id;
    @Expose private boolean randomize_answers;
    @Expose private boolean scratchpad_enabled;
    @Expose private String large_image_url;
    @Expose private String small_image_url;
    @Expose private boolean published;

    /**
     * The destination of the navigation item of the category's type, when the query joins it.
     */
    private String navigationDestination;

    public CategoryAsset() {
    }

    /**
     * Reads the categories columns the cursor holds, and navigation_destination when joined;
     * missing columns keep their defaults.
     */
    public CategoryAsset(Cursor cursor) {
        // The id comes from BaseAsset. A narrower projection is fine: selecting only id and name
        // leaves number at 0 and published false.
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("parent_category_id")) != -1) {
            parent_category_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("category_type_id")) != -1) {
            category_type_id = cursor.getInt(c);
        }
        // SQLite has no boolean type, so the flag comes back as an int and any nonzero value
        // counts as true.
        if ((c = cursor.getColumnIndex("randomize_answers")) != -1) {
            randomize_answers = cursor.getInt(c) != 0;
        }
        if ((c = cursor.getColumnIndex("scratchpad_enabled")) != -1) {
            scratchpad_enabled = cursor.getInt(c) != 0;
        }
        if ((c = cursor.getColumnIndex("large_image_url")) != -1) {
            large_image_url = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("small_image_url")) != -1) {
            small_image_url = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("published")) != -1) {
            published = cursor.getInt(c) != 0;
        }
        if ((c = cursor.getColumnIndex("navigation_destination")) != -1) {
            navigationDestination = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public CategoryAsset(Parcel source) {
        // CategoryInfo's Parcel constructor reads its list and counts right after
        // navigationDestination, so a field added here must be added to writeToParcel in the same
        // place.
        super(source);
        name = source.readString();
        number = source.readInt();
        parent_category_id = source.readInt();
        category_type_id = source.readInt();
        randomize_answers = source.readByte() != 0;
        scratchpad_enabled = source.readByte() != 0;
        large_image_url = source.readString();
        small_image_url = source.readString();
        published = source.readByte() != 0;
        navigationDestination = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeInt(parent_category_id);
        dest.writeInt(category_type_id);
        dest.writeByte(randomize_answers ? (byte) 1 : (byte) 0);
        dest.writeByte(scratchpad_enabled ? (byte) 1 : (byte) 0);
        dest.writeString(large_image_url);
        dest.writeString(small_image_url);
        dest.writeByte(published ? (byte) 1 : (byte) 0);
        // Parceled although it is never stored, so a category passed on keeps the joined
        // destination.
        dest.writeString(navigationDestination);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        // A Boolean put is stored by SQLite as 1 or 0, which the Cursor constructor reads back
        // with getInt.
        values.put("randomize_answers", randomize_answers);
        values.put("scratchpad_enabled", scratchpad_enabled);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        values.put("published", published);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    /**
     * Changes only this object until its values are stored again.
     */
    public void setCategoryTypeId(int categoryTypeId) {
        this.category_type_id = categoryTypeId;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    /**
     * Null unless the query joined navigation_destination or the Parcel carried one.
     */
    public String getNavigationDestination() {
        return navigationDestination;
    }
}
