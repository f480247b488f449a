/*
 * Two checks on navigation items. The first builds an item from a one-row cursor that carries
 * every column plus the two count columns, fills each extra field, nests a copy of the item as its
 * own child asset, and sends it through a Bundle written to a Parcel and read back. It then
 * compares content values, counts, extras, the nested parcelables and the child. The second checks
 * which destination keys NavigationDestination allows inside a home tab, which it supports at all,
 * and which it treats as home.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;

import com.qualadex.android.model.transitions.Message;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationItemAssetTest {

    @Test
    public void bundleRoundTripKeepsEveryField() {
        // Column names must match what the cursor constructor reads; the two count columns are
        // named through the class's own constants rather than literals.
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "name", "active_name", "navigation_icon_id",
                "active_navigation_icon_id", "resource_id", "navigation_destination", "navigation_group_id", "sort_order",
                "created_at", "updated_at", "theme_color_key", NavigationItemAsset.PURCHASED_ASSETS_COUNT,
                NavigationItemAsset.TOTAL_ASSETS_COUNT});
        // Values follow column order: created_at and updated_at are longs, and the counts 5 and 9
        // are checked again after the trip.
        cursor.addRow(new Object[]{7, "Home", "Home on", 3, 4, 12, "home", 2, 1, 100L, 200L, "primary", 5, 9});
        cursor.moveToFirst();
        NavigationItemAsset item = new NavigationItemAsset(cursor);
        item.setPurchased(true);
        item.setExtraInt(106);
        item.setExtraInts(new int[]{1, 2});
        item.setExtraString("query");
        item.setExtraSource("search");
        Message message = new Message();
        message.prompt_name = "prompt";
        item.getExtraBundle().putParcelable("args_message", message);
        item.getExtraBundle().putInt("key_dashboard_index", 1);
        PurchaseOrderAsset order = new PurchaseOrderAsset();
        order.setName("Gold");
        item.setExtraParcelable(order);
        ArrayList<NavigationItemAsset> assets = new ArrayList<>();
        // The child is copied after every extra has been set, so its extra string "query" is
        // expected to survive both the copy constructor and the parcel trip.
        assets.add(new NavigationItemAsset(item));
        item.setAssets(assets);

        // As FragmentFactory hands it on: inside a Bundle written to a Parcel.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key", item);
        // Parcel.obtain takes a parcel from a pool; recycle hands it back once the copy has been
        // read.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Reading starts at the current position, so without this rewind readBundle would start at
        // the end of the written data.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the Bundle can find NavigationItemAsset, Message
        // and PurchaseOrderAsset while unparcelling its contents.
        NavigationItemAsset copy = parcel.readBundle(getClass().getClassLoader()).getParcelable("key");
        parcel.recycle();

        // Column fields are compared as a whole through their content values; purchased state,
        // counts and extras are then checked one by one.
        assertEquals(item.getContentValues(), copy.getContentValues());
        assertTrue(copy.isPurchased());
        assertEquals(5, copy.getPurchasedAssetsCount());
        assertEquals(9, copy.getTotalAssetsCount());
        assertEquals(106, copy.getExtraInt());
        assertEquals("query", copy.getExtraString());
        assertEquals("search", copy.getExtraSource());
        assertEquals("prompt", ((Message) copy.getExtraBundle().getParcelable("args_message")).prompt_name);
        assertEquals(1, copy.getExtraBundle().getInt("key_dashboard_index"));
        assertEquals("Gold", ((PurchaseOrderAsset) copy.getExtraParcelable()).getName());
        // The cast shows that getAssets is typed more broadly than NavigationItemAsset.
        NavigationItemAsset inner = (NavigationItemAsset) copy.getAssets().get(0);
        assertEquals(item.getContentValues(), inner.getContentValues());
        assertEquals("query", inner.getExtraString());
    }

    @Test
    public void homeTabsHostOnlyScreensThatFitATab() {
        Context context = RuntimeEnvironment.getApplication();
        // home, dashboard_group and library are keys for screens that can be shown inside a home
        // tab.
        assertTrue(NavigationDestination.isNavigationItemSupportedInsideTab("home"));
        assertTrue(NavigationDestination.isNavigationItemSupportedInsideTab("dashboard_group"));
        assertTrue(NavigationDestination.isNavigationItemSupportedInsideTab("library"));
        // Activities and actions open outside the tab, but are still supported.
        assertFalse(NavigationDestination.isNavigationItemSupportedInsideTab("upgrade"));
        // isSupported takes a Context as well as the key; an unknown key and a null key both give
        // false.
        assertTrue(NavigationDestination.isSupported(context, "upgrade"));
        assertFalse(NavigationDestination.isSupported(context, "no_such_screen"));
        assertFalse(NavigationDestination.isSupported(context, null));
        // isHome accepts home_reference but not dashboard.
        assertTrue(NavigationDestination.isHome("home_reference"));
        assertFalse(NavigationDestination.isHome("dashboard"));
    }
}
