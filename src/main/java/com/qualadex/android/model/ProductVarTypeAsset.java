/*
 * Holds one product_var_types row, its text key, and converts it to and from a Cursor row, a
 * Parcel and ContentValues. Each conversion calls the BaseAsset version first and then handles
 * key. getDatabaseUri gives the provider URI that the values are written to.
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
 * The key of a product variable (table product_var_types); the values are ProductVarAsset rows.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        @Override
        public ProductVarTypeAsset createFromParcel(Parcel source) {
            return new ProductVarTypeAsset(source);
        }

        @Override
        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };

    @Expose
    private String key;

    public ProductVarTypeAsset() {
        super();
    }

    /**
     * A cursor without a key column leaves key null rather than failing.
     */
    public ProductVarTypeAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("key")) != -1) {
            key = cursor.getString(column);
        }
    }

    /**
     * Reads key after the superclass part, in the same order as writeToParcel.
     */
    public ProductVarTypeAsset(Parcel source) {
        super(source);
        key = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    @Override
    public ContentValues getContentValues() {
        // Only key is added here; the other columns come from the superclass values.
        ContentValues values = super.getContentValues();
        values.put("key", key);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }
}
