/*
 * Holds one purchase_order_types row, its name, and converts it to and from a Cursor row, a Parcel
 * and ContentValues. Each conversion calls the BaseAsset version first. PurchaseOrderAsset reads
 * this name through a subquery in its projection and compares it as text in isAddOnPurchaseType.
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
 * A kind of purchase order (table purchase_order_types), e.g. "Subscription", "Tiered Pricing",
 * "Add On" or "Extension".
 */
@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {

    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>() {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel source) {
            return new PurchaseOrderTypeAsset(source);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size) {
            return new PurchaseOrderTypeAsset[size];
        }
    };

    @Expose
    private String name;

    public PurchaseOrderTypeAsset() {
        super();
    }

    /**
     * A missing name column leaves name null rather than failing.
     */
    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
    }

    /**
     * Reads name after the superclass part, in the same order as writeToParcel.
     */
    public PurchaseOrderTypeAsset(Parcel source) {
        super(source);
        name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Only name is added; the remaining columns come from the superclass values.
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }
}
