/*
 * Holds one hotspot row and moves it between three forms: a database cursor, a Parcel, and the
 * ContentValues saved under the hotspots content URI. The cursor constructor and getContentValues
 * use the same column names, so a saved row reads back unchanged. The Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them, after the base class's part.
 * HotspotEntry tests a tapped point against the x1 to y2 getters.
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
 * The correct area of a hotspot flashcard (a row of hotspots): the rectangle x1,y1 to x2,y2 on
 * the image image_id, in pixels of the image at its full width.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    /**
     * Android finds this static field by name to rebuild a HotspotAsset from a Parcel; it goes
     * through the Parcel constructor, so the base and hotspot fields come back together.
     */
    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        @Override
        public HotspotAsset createFromParcel(Parcel source) {
            return new HotspotAsset(source);
        }

        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };

    @Expose private int v3_flashcard_id;
    @Expose private int image_id;
    /**
     * HotspotEntry tests x1 <= x <= x2 and y1 <= y <= y2, so a point can only match when x1 <= x2
     * and y1 <= y2.
     */
    @Expose private int x1;
    @Expose private int y1;
    @Expose private int x2;
    @Expose private int y2;
    /**
     * The coordinates are relative to this width. For example, with a width of 1000 and the image
     * drawn 500 pixels wide, an x1 of 200 falls at 100 on screen.
     */
    @Expose private int width;

    /**
     * Leaves every hotspot field at 0.
     */
    public HotspotAsset() {
    }

    /**
     * Reads the hotspots columns the cursor holds; missing columns keep their defaults.
     */
    public HotspotAsset(Cursor cursor) {
        // The base class reads its own columns first, and the cursor must already sit on a row.
        super(cursor);
        int c;
        // getColumnIndex gives -1 for a column the query did not select, so a partial projection
        // leaves that field at 0 instead of failing.
        if ((c = cursor.getColumnIndex("v3_flashcard_id")) != -1) {
            v3_flashcard_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("image_id")) != -1) {
            image_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("x1")) != -1) {
            x1 = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("y1")) != -1) {
            y1 = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("x2")) != -1) {
            x2 = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("y2")) != -1) {
            y2 = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("width")) != -1) {
            width = cursor.getInt(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public HotspotAsset(Parcel source) {
        // The base class reads first because writeToParcel writes its part first. Moving any read
        // here shifts every value after it.
        super(source);
        v3_flashcard_id = source.readInt();
        image_id = source.readInt();
        x1 = source.readInt();
        y1 = source.readInt();
        x2 = source.readInt();
        y2 = source.readInt();
        width = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part must come first to match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(image_id);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        dest.writeInt(width);
    }

    @Override
    public ContentValues getContentValues() {
        // Starting from the base values makes the row carry the base columns as well.
        ContentValues values = super.getContentValues();
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("image_id", image_id);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("width", width);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    public int getImageId() {
        return image_id;
    }

    /**
     * The full width of the image in pixels, which the coordinates refer to.
     */
    public int getWidth() {
        return width;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }
}
