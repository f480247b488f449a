/*
 * Maps a dashboard row and its widget links between a Cursor, ContentValues, Parcels and provider
 * operations. The cursor constructor reads only the dashboard's own columns, so dashboard_widgets
 * stays empty for rows loaded that way. The list is filled from the @Expose fields of received
 * data or from a parcel. createInsertDatabaseOperations adds to the parent's operations a delete
 * of the dashboard's old links and then one insert per link in the list.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A dashboard (table app_dashboards) for a platform and a user classification, with the widgets
 * it shows (the app_dashboards_dashboard_widgets links, which the sync stores with it).
 */
@Api(path = "app_dashboards")
public class AppDashboardAsset extends BaseAsset {

    /**
     * Rebuilds dashboards through the Parcel constructor, widget links included.
     */
    public static final Parcelable.Creator<AppDashboardAsset> CREATOR = new Parcelable.Creator<AppDashboardAsset>() {
        @Override
        public AppDashboardAsset createFromParcel(Parcel source) {
            return new AppDashboardAsset(source);
        }

        @Override
        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String platform;

    @Expose
    private String user_classification;

    /**
     * Whether the dashboard stays hidden until one of the purchase orders linked to it is bought.
     */
    @Expose
    private boolean hidden_show_on_purchase;

    /**
     * Starts empty, so a dashboard with no links parcels as a count of 0 and inserts no link rows.
     */
    @Expose
    private ArrayList<DashboardWidgetLink> dashboard_widgets = new ArrayList<>();

    public AppDashboardAsset() {
        super();
    }

    public AppDashboardAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("platform")) != -1) {
            platform = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("user_classification")) != -1) {
            user_classification = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("hidden_show_on_purchase")) != -1) {
            hidden_show_on_purchase = cursor.getInt(column) != 0;
        }
    }

    public AppDashboardAsset(Parcel source) {
        super(source);
        name = source.readString();
        platform = source.readString();
        user_classification = source.readString();
        hidden_show_on_purchase = source.readByte() != 0;
        // The count comes first, then one widget id, sort order and hidden byte per link, as
        // writeToParcel writes them.
        for (int count = source.readInt(); count > 0; count--) {
            DashboardWidgetLink link = new DashboardWidgetLink();
            link.dashboard_widget_id = source.readInt();
            link.sort_order = source.readInt();
            link.hidden = source.readByte() != 0;
            dashboard_widgets.add(link);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(platform);
        dest.writeString(user_classification);
        dest.writeByte(hidden_show_on_purchase ? (byte) 1 : (byte) 0);
        // The size prefix tells the Parcel constructor how many link triples follow.
        dest.writeInt(dashboard_widgets.size());
        for (DashboardWidgetLink link : dashboard_widgets) {
            dest.writeInt(link.dashboard_widget_id);
            dest.writeInt(link.sort_order);
            dest.writeByte(link.hidden ? (byte) 1 : (byte) 0);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        // The links are not part of these values; they are stored as separate rows by
        // createInsertDatabaseOperations.
        values.put("hidden_show_on_purchase", hidden_show_on_purchase);
        return values;
    }

    /**
     * Stores the row, then replaces its widget links with one row per widget.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpos = super.createInsertDatabaseOperations();
        // The same sync-adapter-marked uri serves both the delete and the inserts.
        Uri linksUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
        // The delete runs before the inserts, so links the data no longer lists are dropped and
        // listed ones are not added twice. Example: with links 5 and 7 stored and 7 and 9 listed,
        // the delete removes 5 and 7, then 7 and 9 are inserted.
        cpos.add(ContentProviderOperation.newDelete(linksUri)
                .withSelection("app_dashboard_id=?", new String[]{String.valueOf(id)})
                .build());
        for (DashboardWidgetLink link : dashboard_widgets) {
            ContentValues values = new ContentValues();
            // Each link row takes the dashboard's id, so this id must be set before the operations
            // are built.
            values.put("app_dashboard_id", id);
            values.put("dashboard_widget_id", link.dashboard_widget_id);
            values.put("sort_order", link.sort_order);
            values.put("hidden", link.hidden);
            cpos.add(ContentProviderOperation.newInsert(linksUri).withValues(values).build());
        }
        return cpos;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    /**
     * One widget of the dashboard, at its place in the list.
     */
    public static class DashboardWidgetLink {
        @Expose
        public int dashboard_widget_id;
        @Expose
        public int sort_order;
        @Expose
        public boolean hidden;
    }
}
