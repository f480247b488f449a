/*
 * Holds one product_vars row, a type id and a text value, and converts it between a database
 * Cursor row, a Parcel and ContentValues for writing back. Gson fills the two fields marked
 * @Expose. Each conversion calls the BaseAsset version first and then adds this class's own two
 * fields. getDatabaseUri names the provider table that the values are written to.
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
 * A product variable's value (table product_vars), a text setting the server sends for its
 * ProductVarTypeAsset key: a flag, a number, a text or a JSON config.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel source) {
            return new ProductVarAsset(source);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    @Expose
    private int product_var_type_id;

    @Expose
    private String value;

    public ProductVarAsset() {
        super();
    }

    /**
     * Reads only the columns the cursor holds. A missing column leaves product_var_type_id at 0
     * and value at null, so a narrow projection gives a partly filled object.
     */
    public ProductVarAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("product_var_type_id")) != -1) {
            product_var_type_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("value")) != -1) {
            value = cursor.getString(column);
        }
    }

    /**
     * Must read in the order writeToParcel writes, after the superclass part: the int first, then
     * the string.
     */
    public ProductVarAsset(Parcel source) {
        super(source);
        product_var_type_id = source.readInt();
        value = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    /**
     * The value as text, as the server sent it.
     */
    public String getValue() {
        return value;
    }
}
