/*
 * Lays down the app's schema in an in-memory SQLite database through DatabaseHelper.onCreate. It
 * then inserts two order types, two orders, category and attachment links and one receipt, and
 * reads the orders back with the receipt-joining projection. The checks confirm that the
 * subscription picks up its linked ids and its receipt while the add-on gets none. Finally the
 * subscription is parcelled with billing details and an intro-pricing flag attached, and the copy
 * is compared field by field.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.provider.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderAssetTest {

    /**
     * Two orders on the app's schema: a subscription the user holds a trial receipt for, and an
     * add-on without a receipt, read with the projection that joins receipts.
     */
    @Test
    public void receiptRowDecidesOwnership() throws Exception {
        // create(null) opens an in-memory database, so nothing carries over between runs; onCreate
        // is called directly to create the tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onCreate(db);
        // The order with type 2, named 'Add On', is the one expected to report isAddOnPurchaseType
        // as true.
        db.execSQL("INSERT INTO purchase_order_types (id, name) VALUES (1, 'Subscription'), (2, 'Add On')");
        db.execSQL("INSERT INTO purchase_orders (id, name, purchase_order_type_id, google_product_id) VALUES (10, 'Monthly', 1, 'sub.monthly')");
        db.execSQL("INSERT INTO purchase_orders (id, name, purchase_order_type_id, parent_id, days_until_expiration) VALUES (11, 'Extra', 2, 10, 30)");
        db.execSQL("INSERT INTO purchase_orders_categories (purchase_order_id, category_id) VALUES (10, 5), (10, 6)");
        db.execSQL("INSERT INTO purchase_orders_attachments (purchase_order_id, attachment_id) VALUES (10, 8)");
        // The receipt's order id is given as the text '10', and the test expects the join with the
        // numeric id 10 to match it anyway.
        db.execSQL("INSERT INTO purchase_receipts (purchase_order_id, platform, user_id, trial_mode, starts_at, expires_at)"
                + " VALUES ('10', 'android', 1, 1, 1000, 5000)");
        // The left outer join keeps the add-on row, with empty receipt columns; ordering by
        // purchase_orders.id puts 10 first and 11 second, which the two reads below depend on.
        Cursor cursor = db.query("purchase_orders LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id",
                PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, null, null, null, null, "purchase_orders.id");

        cursor.moveToFirst();
        // The constructor reads the cursor's current row, so moveToFirst and moveToNext decide
        // which order each object receives.
        PurchaseOrderAsset subscription = new PurchaseOrderAsset(cursor);
        cursor.moveToNext();
        PurchaseOrderAsset addOn = new PurchaseOrderAsset(cursor);
        cursor.close();

        assertEquals(10, subscription.getId());
        assertArrayEquals(new int[]{5, 6}, subscription.getCategoryIds());
        assertArrayEquals(new int[]{8}, subscription.getAttachmentIds());
        assertFalse(subscription.isAddOnPurchaseType());
        assertTrue(subscription.getPurchaseReceipt().isTrialMode());
        assertEquals(5000, subscription.getPurchaseReceipt().getExpiresAt());

        // With no receipt joined, the receipt is null rather than an empty object; with no
        // category links, getCategoryIds gives an empty array, not null.
        assertNull(addOn.getPurchaseReceipt());
        assertTrue(addOn.isAddOnPurchaseType());
        assertEquals(10, addOn.getParentId());
        assertEquals(0, addOn.getCategoryIds().length);

        // The order travels to the upgrade screens with its receipt and store details.
        subscription.setSkuDetails(new SkuDetails("{\"productId\": \"sub.monthly\", \"price\": \"$9.99\"}"));
        // The intro-pricing flag and the SkuDetails are set only after the database read, so the
        // copy can carry them only if they are written into the parcel.
        subscription.setHideIntroPricing(true);
        Parcel parcel = Parcel.obtain();
        subscription.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // CREATOR is called directly because the parcel holds just this object, with no Bundle
        // around it.
        PurchaseOrderAsset copy = PurchaseOrderAsset.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(subscription.getContentValues(), copy.getContentValues());
        assertArrayEquals(subscription.getCategoryIds(), copy.getCategoryIds());
        assertFalse(copy.isAddOnPurchaseType());
        // The receipts are compared by their content values, because the copy holds its own
        // receipt object.
        assertEquals(subscription.getPurchaseReceipt().getContentValues(), copy.getPurchaseReceipt().getContentValues());
        assertEquals("$9.99", copy.getSkuDetails().getPrice());
        assertTrue(copy.hideIntroPricing());
    }
}
