/*
 * Holds one classification row, made of a name, a display name and a preferred purchase order id,
 * and copies it between a cursor, a Parcel and ContentValues for DatabaseContract.Classifications.
 * In each form the three fields follow the superclass part in the same order.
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
 * A group of users (table classifications), matched by name against the user's classification,
 * with the purchase order offered to it first.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {

    /**
     * Android rebuilds instances from a Parcel through this object, which calls the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel source) {
            return new ClassificationAsset(source);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String display_name;

    @Expose
    private int preferred_purchase_order_id;

    public ClassificationAsset() {
        super();
    }

    /**
     * Reads only the columns the cursor holds; a missing preferred_purchase_order_id leaves 0,
     * which getPreferredPurchaseOrderId reports the same way as having no order.
     */
    public ClassificationAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("preferred_purchase_order_id")) != -1) {
            preferred_purchase_order_id = cursor.getInt(column);
        }
    }

    /**
     * Reads the superclass part and then name, display_name and preferred_purchase_order_id,
     * matching the order in which writeToParcel writes them.
     */
    public ClassificationAsset(Parcel source) {
        super(source);
        name = source.readString();
        display_name = source.readString();
        preferred_purchase_order_id = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the three columns to the superclass's values, so an insert or update covers every
        // field this class holds.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    /**
     * The purchase order shown first to users of this classification; 0 for none.
     */
    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }
}
