/*
 * Represents one product_associations row and converts it among a database cursor, a Parcel, and
 * ContentValues stored through the ProductAssociations content URI. Each conversion hands the base
 * class its part first. The Parcel constructor and writeToParcel must keep the same field order.
 * The visibility flag takes a different form in each: an integer column in the cursor, a byte in
 * the Parcel, and a Boolean in ContentValues.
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
 * The placing of an asset (a topic, attachment, flashcard, ...) in a category of this product (a
 * row of product_associations), with its order and whether users see it.
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {

    /**
     * Android rebuilds associations from a Parcel through this creator, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel source) {
            return new ProductAssociation(source);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    @Expose private int category_id;
    @Expose private int asset_id;
    @Expose private String asset_type;
    @Expose private int sort_order;
    @Expose private boolean visibility;
    @Expose private long created_at;
    @Expose private long updated_at;

    /**
     * Leaves every field at 0, false or null; the base class's no-argument constructor still runs
     * implicitly.
     */
    public ProductAssociation() {
    }

    /**
     * Reads the product_associations columns the cursor holds; missing columns keep their
     * defaults.
     */
    public ProductAssociation(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("category_id")) != -1) {
            category_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("asset_id")) != -1) {
            asset_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("asset_type")) != -1) {
            asset_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("visibility")) != -1) {
            // Any nonzero value counts as visible, so 1 gives true, while 0 or a missing column
            // gives false.
            visibility = cursor.getInt(c) != 0;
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
    public ProductAssociation(Parcel source) {
        super(source);
        category_id = source.readInt();
        asset_id = source.readInt();
        asset_type = source.readString();
        sort_order = source.readInt();
        // Mirrors the byte written by writeToParcel: 1 reads back as true and 0 as false.
        visibility = source.readByte() != 0;
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes base fields first, matching the Parcel constructor, which calls super(source)
        // before reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(sort_order);
        // Written as one byte (1 for visible, 0 otherwise) at the position where the Parcel
        // constructor reads it.
        dest.writeByte(visibility ? (byte) 1 : (byte) 0);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("sort_order", sort_order);
        // Put as a Boolean, which SQLite binds as 1 or 0; the cursor constructor later turns that
        // integer back into the flag.
        values.put("visibility", visibility);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }
}
