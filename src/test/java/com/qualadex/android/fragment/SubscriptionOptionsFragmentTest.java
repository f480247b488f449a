/*
 * Runs the upgrade screen end to end under Robolectric. It seeds a user, a subscription app and
 * two purchase orders through the content provider, gives the billing store details for only one
 * product, and opens the screen through the activity that FragmentFactory.showUpgradeScreen
 * starts. The test reads the listed cards and clicks the monthly purchase twice, the second time
 * after the store has been given a purchase. It then checks that the screen stays open and that no
 * receipt row was written. tearDown empties the billing store and resets App so that nothing
 * carries into the next test.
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
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade screen as showUpgradeScreen opens it, for a subscription app with a monthly and a
 * yearly order (and no others), of which the store knows only the monthly one.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionOptionsFragmentTest {

    /**
     * The Robolectric application; its content resolver serves every insert, delete and query in
     * this test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes the store details and purchases registered during the test, so the next test
        // starts with an empty store.
        BillingTestStore.clear();
        App.destroy();
    }

    /**
     * Inserts one row from alternating column names and values. For example ("id", 9300, "name",
     * "Subscription") stores id "9300" and name "Subscription", because each value is stored as
     * its String.valueOf text. An odd number of arguments throws ArrayIndexOutOfBoundsException on
     * the last name.
     */
    private void insert(android.net.Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }

    /**
     * Counts every purchase receipt row; try-with-resources closes the cursor even if getCount
     * throws.
     */
    private int receipts() {
        try (Cursor cursor = mContext.getContentResolver().query(DatabaseContract.PurchaseReceipts.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsThePurchaseOrdersAndAPurchaseStaysUnpaid() throws Exception {
        Analytics.initialize(mContext);
        // Makes 9300 the active user, matching the user row inserted next.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", 9300).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", 9300, "email", "jane@example.com");
        // Only these orders, whatever the seed holds.
        mContext.getContentResolver().delete(DatabaseContract.App.CONTENT_URI, null, null);
        // Also clears any existing orders, so the screen can list only the two inserted below and
        // the card count of 2 holds.
        mContext.getContentResolver().delete(DatabaseContract.PurchaseOrders.CONTENT_URI, null, null);
        // The Subscription order type, which the app row and both orders point to.
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9300, "name", "Subscription");
        insert(DatabaseContract.App.CONTENT_URI, "id", 9300, "purchase_order_type_id", 9300);
        // Resets App after its row is replaced, as tearDown does once the test ends.
        App.destroy();
        // sort_order 1 and 2 put Monthly first and Yearly second among the cards.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 9301, "name", "Monthly", "purchase_order_type_id", 9300,
                "google_product_id", "monthly", "show_on_mobile", 1, "is_free", 0, "sort_order", 1);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 9302, "name", "Yearly", "purchase_order_type_id", 9300,
                "google_product_id", "yearly", "show_on_mobile", 1, "is_free", 0, "sort_order", 2);
        // Only the monthly product is known to the store. Yearly gets no details, and that is what
        // leaves its button disabled below.
        BillingTestStore.addSkuDetails("{\"productId\":\"monthly\",\"type\":\"subs\",\"price\":\"$9.99\","
                + "\"price_amount_micros\":9990000,\"subscriptionPeriod\":\"P1M\"}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.showUpgradeScreen(home);
        // showUpgradeScreen starts an activity from home, and the shadow records its intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Builds that activity from the class named in the intent and passes it the same intent,
        // so it sees whatever extras showUpgradeScreen added.
        Activity upgrade = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs pending main-thread work so that anything posted during setup reaches the views
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup cards = upgrade.findViewById(R.id.cards_holder);
        // Both orders get a card, even though the store knows only one of them.
        assertEquals(2, cards.getChildCount());
        View monthly = cards.getChildAt(0);
        assertEquals("Monthly", ((TextView) monthly.findViewById(R.id.name)).getText().toString());
        // The price text is built from the store details ($9.99 with period P1M), because the
        // order rows carry no price.
        assertEquals("$9.99 billed monthly", ((TextView) monthly.findViewById(R.id.price)).getText().toString());
        assertTrue(monthly.findViewById(R.id.button).isEnabled());
        // The yearly card, which has no store details, cannot be bought.
        assertFalse(cards.getChildAt(1).findViewById(R.id.button).isEnabled());

        // The stand-in ends the flow cancelled; then even a fresh purchase the store reports is
        // refused, its signature not being the store's.
        monthly.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered only after the first click, so only the second click finds a monthly
        // subscription purchase, stamped with the current time.
        BillingTestStore.addPurchase("subs", "{\"orderId\":\"GPA.1\",\"productId\":\"monthly\",\"purchaseToken\":\"token\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + "}", "c2lnbmF0dXJl");
        monthly.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refused purchase the screen stays open and no receipt row exists.
        assertFalse(upgrade.isFinishing());
        assertEquals(0, receipts());
    }
}
