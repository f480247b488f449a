/*
 * Holds one link between a dashboard widget and a deck, with the deck's place in sort_order, and
 * copies it between a cursor, a Parcel and ContentValues for
 * DatabaseContract.DashboardWidgetsDecks. In each form the three ints follow the superclass part
 * in the same order.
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
 * A deck shown by a deck widget (table dashboard_widgets_decks), in sort order.
 */
@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    /**
     * Android rebuilds instances from a Parcel through this object, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel source) {
            return new DashboardWidgetsDeckAsset(source);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    @Expose
    private int dashboard_widget_id;

    @Expose
    private int deck_id;

    @Expose
    private int sort_order;

    public DashboardWidgetsDeckAsset() {
        super();
    }

    /**
     * Missing columns leave 0, so a cursor without sort_order gives every deck position 0, and
     * their relative order is then not set by this field.
     */
    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("dashboard_widget_id")) != -1) {
            dashboard_widget_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("deck_id")) != -1) {
            deck_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(column);
        }
    }

    public DashboardWidgetsDeckAsset(Parcel source) {
        super(source);
        dashboard_widget_id = source.readInt();
        deck_id = source.readInt();
        sort_order = source.readInt();
    }

    /**
     * Writes the superclass fields first, then the widget id, the deck id and the sort order,
     * matching the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(sort_order);
    }

    @Override
    public ContentValues getContentValues() {
        // Puts all three ints into the superclass's values, including any zeros left by a partial
        // cursor, so saving such an object overwrites those columns with 0.
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }
}
