/*
 * Drives PurchaseHelper.processPurchase with a purchase from the billing test store and checks
 * that a failed signature check stores no receipt. The user, order type and order are inserted
 * first so that the purchase's product id matches a known order, which leaves the signature as the
 * only reason for the refusal. The billing client is built and connected with empty listeners
 * because only the method's result and the receipts table are checked.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTestStore;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Clears the billing test store so the purchases added here do not show up in later tests.
     */
    @After
    public void tearDown() {
        BillingTestStore.clear();
    }

    private void insert(android.net.Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }

    private Cursor receipts() {
        return mContext.getContentResolver().query(DatabaseContract.PurchaseReceipts.CONTENT_URI, null, null, null, null);
    }

    /**
     * Minimal purchase JSON for one product, with a purchase token derived from the product id.
     */
    private static String purchaseJson(String productId) {
        return "{\"orderId\":\"GPA.7\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId + "\",\"purchaseTime\":1000}";
    }

    @Test
    public void aPurchaseWithoutAStoreSignatureSavesNoReceipt() throws Exception {
        Analytics.initialize(mContext);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", 9400).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", 9400, "email", "jane@example.com");
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9400, "name", "Subscription");
        // The order's google product id "monthly" matches the product in the purchase built below.
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 9401, "name", "Monthly", "purchase_order_type_id", 9400, "google_product_id", "monthly");
        ArrayList<PurchaseOrderAsset> orders = new ArrayList<>();
        orders.add(AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), 9401));
        BillingClient client = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The purchase is added as a subscription with a fixed signature string.
        Purchase purchase = BillingTestStore.addPurchase(BillingClient.SkuType.SUBS, purchaseJson("monthly"), "c2lnbmF0dXJl");

        // The key the app gives is no store key: Security refuses every signature.
        assertFalse(PurchaseHelper.processPurchase(mContext, client, purchase, orders, null, false));
        // The receipts table is still empty after the refusal.
        try (Cursor cursor = receipts()) {
            assertEquals(0, cursor.getCount());
        }
    }
}
