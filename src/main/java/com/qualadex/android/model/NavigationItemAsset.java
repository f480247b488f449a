/*
 * Models one navigation_items row and also serves as the container one screen passes to the next.
 * The database fields come from a cursor and go back through getContentValues to the
 * NavigationItems content URI. The asset counts, the extra values and the asset list exist only in
 * memory and in Parcels. The Parcel constructor and writeToParcel share one fixed field order
 * covering both groups, and the copy constructor lets a caller alter extras or assets without
 * changing the item it copied.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An entry of a navigation group (bottom bar, menus, widgets): a destination name and the resource
 * it opens. It also carries everything a screen hands to the next one (the extras and the assets),
 * so it travels whole in intents and bundles.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    /**
     * Column aliases a loader may add to count the assets behind the item; absent ones read as 0.
     */
    public static final String PURCHASED_ASSETS_COUNT = "purchased_assets_count";
    /**
     * The cursor constructor reads the counts only under these exact names, so a loader query must
     * alias its count columns to them.
     */
    public static final String TOTAL_ASSETS_COUNT = "total_assets_count";

    /**
     * Android rebuilds items from a Parcel through this creator, so every intent or bundle extra
     * holding an item passes through the Parcel constructor.
     */
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel source) {
            return new NavigationItemAsset(source);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String active_name;

    /**
     * navigation_icon_id and active_navigation_icon_id refer to navigation_icons rows by id; both
     * stay 0 when unset.
     */
    @Expose
    private int navigation_icon_id;

    @Expose
    private int active_navigation_icon_id;

    @Expose
    private int resource_id;

    @Expose
    private String navigation_destination;

    @Expose
    private int navigation_group_id;

    @Expose
    private int sort_order;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private String theme_color_key;

    /**
     * Filled from the count aliases or by setAssetsCounts; getContentValues leaves them out, so
     * they are never written to the table.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;
    /**
     * extraInt, extraInts, extraString and extraSource go into Parcels but not into ContentValues;
     * extraInts may be null, and writeIntArray with createIntArray carries that null through.
     */
    private int extraInt;
    private int[] extraInts;
    private String extraString;
    private String extraSource;
    /**
     * The extras below are transient so Gson (e.g. SplashLoaderResults.toString) skips them.
     */
    private transient Bundle extraBundle = new Bundle();
    private transient Parcelable extraParcelable;
    private transient ArrayList<? extends BaseAsset> assets = new ArrayList<>();

    /**
     * Leaves the row fields at their defaults, but the field initializers still create an empty
     * bundle and asset list, so getExtraBundle and getAssets start non-null.
     */
    public NavigationItemAsset() {
        super();
    }

    /**
     * A copy with its own extra bundle and asset list.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset other) {
        super();
        id = other.id;
        setPurchased(other.isPurchased());
        name = other.name;
        active_name = other.active_name;
        navigation_icon_id = other.navigation_icon_id;
        active_navigation_icon_id = other.active_navigation_icon_id;
        resource_id = other.resource_id;
        navigation_destination = other.navigation_destination;
        navigation_group_id = other.navigation_group_id;
        sort_order = other.sort_order;
        created_at = other.created_at;
        updated_at = other.updated_at;
        theme_color_key = other.theme_color_key;
        purchasedAssetsCount = other.purchasedAssetsCount;
        totalAssetsCount = other.totalAssetsCount;
        extraInt = other.extraInt;
        // The array and the Parcelable are shared with the original, so changing an element of
        // extraInts shows in both items.
        extraInts = other.extraInts;
        extraString = other.extraString;
        extraSource = other.extraSource;
        // Bundle's copy constructor copies only the mappings, so keys can be added or removed
        // independently, while any mutable values inside stay shared.
        extraBundle = new Bundle(other.extraBundle);
        extraParcelable = other.extraParcelable;
        // A new list holding the same asset objects: adding or removing assets leaves the
        // original's list alone, but editing an asset changes it in both.
        assets = new ArrayList<>(other.assets);
    }

    /**
     * Reads the navigation_items columns present in the cursor, and the asset counts when a loader
     * selected them.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);
        // A column absent from the projection leaves its field at null or 0, so an item loaded
        // without the count aliases reports 0 of 0 assets.
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("active_name")) != -1) {
            active_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("navigation_icon_id")) != -1) {
            navigation_icon_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("active_navigation_icon_id")) != -1) {
            active_navigation_icon_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("resource_id")) != -1) {
            resource_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("navigation_destination")) != -1) {
            navigation_destination = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("navigation_group_id")) != -1) {
            navigation_group_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("theme_color_key")) != -1) {
            theme_color_key = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex(PURCHASED_ASSETS_COUNT)) != -1) {
            purchasedAssetsCount = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex(TOTAL_ASSETS_COUNT)) != -1) {
            totalAssetsCount = cursor.getInt(column);
        }
    }

    /**
     * Reads in the order writeToParcel writes. The extras and assets are read with this class's
     * loader, which also finds the app's other models.
     */
    public NavigationItemAsset(Parcel source) {
        super(source);
        ClassLoader classLoader = NavigationItemAsset.class.getClassLoader();
        name = source.readString();
        active_name = source.readString();
        navigation_icon_id = source.readInt();
        active_navigation_icon_id = source.readInt();
        resource_id = source.readInt();
        navigation_destination = source.readString();
        navigation_group_id = source.readInt();
        sort_order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        theme_color_key = source.readString();
        purchasedAssetsCount = source.readInt();
        totalAssetsCount = source.readInt();
        extraInt = source.readInt();
        // createIntArray returns null when a null array was written, so an unset extraInts
        // round-trips as null.
        extraInts = source.createIntArray();
        extraString = source.readString();
        extraSource = source.readString();
        // These reads come last, in the order they were written; readParcelable gives null when
        // null was written, and readArrayList returns an untyped list that is assigned to assets.
        extraBundle = source.readBundle(classLoader);
        extraParcelable = source.readParcelable(classLoader);
        assets = source.readArrayList(classLoader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes base fields first, then the table columns, the two counts and the in-memory
        // extras; the Parcel constructor reads this exact sequence, so inserting a field means
        // editing both at the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(active_name);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(resource_id);
        dest.writeString(navigation_destination);
        dest.writeInt(navigation_group_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeString(theme_color_key);
        dest.writeInt(purchasedAssetsCount);
        dest.writeInt(totalAssetsCount);
        dest.writeInt(extraInt);
        dest.writeIntArray(extraInts);
        dest.writeString(extraString);
        dest.writeString(extraSource);
        dest.writeBundle(extraBundle);
        // writeParcelable records the object's class name, which the Parcel constructor resolves
        // with this class's loader, so the class must be loadable from it.
        dest.writeParcelable(extraParcelable, flags);
        // writeList writes each element through Parcel's value writer, so every asset in the list
        // must be of a type Parcel can write, such as a Parcelable.
        dest.writeList(assets);
    }

    @Override
    public ContentValues getContentValues() {
        // Only the navigation_items columns are added; the counts, extras and assets are left out,
        // so storing and reloading an item drops them.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("theme_color_key", theme_color_key);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown while the item is selected.
     */
    public String getActiveName() {
        return active_name;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    /**
     * The icon shown while the item is selected.
     */
    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    /**
     * The id of the record the destination opens (a category, a topic, a dashboard, …).
     */
    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    /**
     * The destination name decides which screen opens; NavigationDestination lists the names the
     * app handles.
     */
    public void setNavigationDestination(String navigationDestination) {
        this.navigation_destination = navigationDestination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getOrder() {
        return sort_order;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    /**
     * Sets how many of the item's assets the user owns, of how many in all.
     */
    public void setAssetsCounts(int purchasedAssetsCount, int totalAssetsCount) {
        // Both values are stored as given, with no check that the purchased count is at most the
        // total.
        this.purchasedAssetsCount = purchasedAssetsCount;
        this.totalAssetsCount = totalAssetsCount;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setExtraInts(int[] extraInts) {
        this.extraInts = extraInts;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    /**
     * Where the item was opened from, e.g. "search".
     */
    public String getExtraSource() {
        return extraSource;
    }

    public void setExtraSource(String extraSource) {
        this.extraSource = extraSource;
    }

    /**
     * The live bundle of named extras; never null.
     */
    @NonNull
    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public Parcelable getExtraParcelable() {
        return extraParcelable;
    }

    public void setExtraParcelable(Parcelable extraParcelable) {
        this.extraParcelable = extraParcelable;
    }

    /**
     * The records listed under the item, e.g. one search tab's results; never null.
     */
    @NonNull
    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show in the item.
     */
    public void setAssets(@NonNull ArrayList<? extends BaseAsset> assets) {
        this.assets = assets;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a one-line summary; name, destination and extraString print as null when unset.
        return "NavigationItemAsset{id=" + id + ", name=" + name + ", destination=" + navigation_destination
                + ", resourceId=" + resource_id + ", extraString=" + extraString + "}";
    }
}
