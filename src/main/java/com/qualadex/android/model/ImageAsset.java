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
 * A picture of a flashcard, case or hotspot (a row of images). It joins the flashcard's
 * attachments in the image viewer, which takes asset associables.
 */
@Api(path = "images")
@AssetType(type = "Image")
public class ImageAsset extends BaseAsset implements Imagery, AssetAssociable {

    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel source) {
            return new ImageAsset(source);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    @Expose private String name;
    @Expose private int number;
    @Expose private String url;

    private String assetAssociationButtonText;
    private int assetAssociationOrder;

    public ImageAsset() {
    }

    /**
     * Reads the images columns the cursor holds; missing columns keep their defaults.
     */
    public ImageAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("number")) != -1) {
            number = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public ImageAsset(Parcel source) {
        super(source);
        name = source.readString();
        number = source.readInt();
        url = source.readString();
        assetAssociationButtonText = source.readString();
        assetAssociationOrder = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(number);
        dest.writeString(url);
        dest.writeString(assetAssociationButtonText);
        dest.writeInt(assetAssociationOrder);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("url", url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Always true: an image is shown from its downloaded copy when there is one.
     */
    @Override
    public boolean isLoadFromStorage() {
        return true;
    }

    @Override
    public int getAssetId() {
        return getId();
    }

    /**
     * Always null: images are not linked through asset associations.
     */
    @Override
    public String getAssetAssociationAssetAContext() {
        return null;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        this.assetAssociationButtonText = buttonText;
    }

    /**
     * Always null: images are not linked through asset associations.
     */
    @Override
    public String getAssetAssociationDisplayType() {
        return null;
    }

    @Override
    public int getAssetAssociationOrder() {
        return assetAssociationOrder;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        this.assetAssociationOrder = order;
    }
}
