/*
 * Seeds the provider with an add-on setup: user 9360 with catalog pricing on, an add-on config
 * pointing at purchase order 9361, and a child order 9362 sold as the store product "plus30". It
 * registers matching SKU details in BillingTestStore and opens the upgrade screen through
 * AddOnPricingHelper from a blank activity. After polling until package cards appear, it checks
 * the card, taps buy, and confirms one purchase-response event was counted while no receipt was
 * stored.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingTestStore;
import com.qualadex.android.AddOnPricingHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The add-on screen as the add-on banner opens it, for an add-on (9361) with one 30-day package
 * that the store sells.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOnPricingFragmentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * BillingTestStore keeps its SKUs in static state, so they are cleared after each test.
     */
    @After
    public void tearDown() {
        BillingTestStore.clear();
    }

    /**
     * Values alternate with column names and are stored as String.valueOf text.
     */
    private void insert(android.net.Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }

    @Test
    public void listsThePackagesAndABuyStaysUnpaid() throws Exception {
        // Analytics is initialised so the event count read from the "analytics" preferences below
        // is recorded.
        Analytics.initialize(mContext);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", 9360).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", 9360, "catalog_pricing_enabled", 1);
        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 9360, "key", "nclex_addon_config");
        // The config value's purchase_order_id links the add-on to order 9361.
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 9360, "product_var_type_id", 9360,
                "value", "{\"active\":true,\"product_name\":\"Plus\",\"purchase_order_id\":9361}");
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9360, "name", "Add On");
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 9361, "name", "Plus", "purchase_order_type_id", 9360, "show_on_mobile", 1);
        // Order 9362 sits under 9361 through parent_id and lasts 30 days. The card below is named
        // "30-Day Access", not the order's name "Plus 30".
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 9362, "name", "Plus 30", "purchase_order_type_id", 9360, "parent_id", 9361,
                "google_product_id", "plus30", "days_until_expiration", 30, "show_on_mobile", 1);
        // price_amount_micros is 4.99 × 1,000,000 = 4,990,000; the card shows the "price" string
        // "$4.99".
        BillingTestStore.addSkuDetails("{\"productId\":\"plus30\",\"type\":\"inapp\",\"price\":\"$4.99\",\"price_amount_micros\":4990000}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The class of the started activity is read from the intent and built by reflection, so
        // the test follows whatever screen the helper opens.
        AddOnPricingHelper.openAddOnUpgradeScreen(home, AddOnPricingHelper.getAddOnPricingConfig(mContext), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity upgrade = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ViewGroup cards = null;
        // cards_holder is looked up again on each pass because it may exist only once loading is
        // done. The loop waits at most about 5 seconds for it to have children.
        for (int i = 0; i < 500 && (cards == null || cards.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            cards = upgrade.findViewById(R.id.cards_holder);
        }

        View card = cards.getChildAt(0);
        assertEquals("30-Day Access", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("$4.99", ((TextView) card.findViewById(R.id.price)).getText().toString());
        assertTrue(card.findViewById(R.id.button).isEnabled());

        // The package's button opens the store's purchase flow, which ends cancelled: nothing paid.
        card.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1 shows that exactly one purchase response was recorded for the cancelled
        // flow.
        assertEquals(1, mContext.getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt("event.billing_service_purchase_response", 0));
        assertFalse(upgrade.isFinishing());
        // try-with-resources closes the cursor; zero rows means no receipt was stored.
        try (Cursor cursor = mContext.getContentResolver().query(DatabaseContract.PurchaseReceipts.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
