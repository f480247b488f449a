/*
 * Maps one asset_associations row between three forms: a database Cursor, an Android Parcel, and
 * the ContentValues that BaseAsset's insert operations send to the table named by getDatabaseUri.
 * Each form builds on BaseAsset's, so the id comes first and the eleven association columns
 * follow. In the Parcel only, BaseAsset's purchased flag also comes first. The association holds
 * only the ids, types and contexts of its two ends, never the assets themselves. It has no
 * AssetType annotation, so getType on it returns null.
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
 * A link from asset A, in one of its contexts ("question", "rationale", "content", ...), to asset
 * B (a row of asset_associations), shown as a button or embedded content.
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    /**
     * Rebuilds an association from a Parcel through the Parcel constructor; the Parcelable
     * contract looks this field up by the name CREATOR.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        @Override
        public AssetAssociation createFromParcel(Parcel source) {
            return new AssetAssociation(source);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    @Expose private int asset_a_id;
    @Expose private String asset_a_type;
    @Expose private String asset_a_context;
    @Expose private int asset_b_id;
    @Expose private String asset_b_type;
    @Expose private String asset_b_context;
    @Expose private String button_text;
    @Expose private long created_at;
    @Expose private long updated_at;
    @Expose private int sort_order;
    @Expose private String display_type;

    /**
     * Every field keeps its default here: 0 for ids, timestamps and sort_order, and null for
     * strings.
     */
    public AssetAssociation() {
    }

    /**
     * Reads the asset_associations columns the cursor holds; missing columns keep their defaults.
     */
    public AssetAssociation(Cursor cursor) {
        // BaseAsset reads the id first; a NULL integer column reads as 0 and a NULL text column as
        // null, so a sparse row still builds.
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("asset_a_id")) != -1) {
            asset_a_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("asset_a_type")) != -1) {
            asset_a_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("asset_a_context")) != -1) {
            asset_a_context = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("asset_b_id")) != -1) {
            asset_b_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("asset_b_type")) != -1) {
            asset_b_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("asset_b_context")) != -1) {
            asset_b_context = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("button_text")) != -1) {
            button_text = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("display_type")) != -1) {
            display_type = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public AssetAssociation(Parcel source) {
        // The order must match writeToParcel exactly, including the id and purchased byte the
        // superclass reads first; one field out of place shifts every later read.
        super(source);
        asset_a_id = source.readInt();
        asset_a_type = source.readString();
        asset_a_context = source.readString();
        asset_b_id = source.readInt();
        asset_b_type = source.readString();
        asset_b_context = source.readString();
        button_text = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
        sort_order = source.readInt();
        display_type = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes id and the purchased flag first, which the Parcel constructor
        // expects.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(sort_order);
        dest.writeString(display_type);
    }

    @Override
    public ContentValues getContentValues() {
        // The purchased flag is not among these values, so it survives a Parcel round trip but not
        // storing and reloading the row.
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("sort_order", sort_order);
        values.put("display_type", display_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        // BaseAsset's insert and delete operations mark this URI as a sync-adapter call; the
        // delete matches on id alone.
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }
}
