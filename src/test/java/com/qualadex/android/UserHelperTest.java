/*
 * Checks UserHelper's upgrade status against a user and a subscription order type that setUp
 * creates: orders 9341, 9342 and 9343, sorted by id, where only 9341 is free. Each test adds
 * receipts with start and expiry times relative to one fixed instant, then reads the status again.
 * The status names the kind of upgrade state and the orders behind it: the latest order whose
 * trial expired, the highest order with an active trial and the highest active order bought
 * without a trial.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.qualadex.android.model.App;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade status the trial banner, the upgrade popup and the paywalls read, decided from the
 * receipts of a user of its own for subscription orders 9341 (free) < 9342 < 9343.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context mContext;
    private long mNow;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // The instant is taken once, so every receipt's times are offsets from the same moment.
        mNow = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", 9340).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", 9340);
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9340, "name", "Test Subscription");
        insert(DatabaseContract.App.CONTENT_URI, "id", 9340);
        ContentValues app = new ContentValues();
        app.put("purchase_order_type_id", 9340);
        // The app row is pointed at the new order type, so only the three test orders are
        // compared.
        mContext.getContentResolver().update(DatabaseContract.App.CONTENT_URI, app, null, null);
        // Sort order equals the order id, so 9343 ranks highest and the free order 9341 lowest.
        for (int order = 9341; order <= 9343; order++) {
            insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", order, "purchase_order_type_id", 9340, "sort_order", order,
                    "is_free", order == 9341 ? 1 : 0, "show_on_mobile", 1);
        }
        // App is reset after the app row changes, so the next getInstance reads the new order
        // type.
        App.destroy();
    }

    @Test
    public void statusFollowsNoReceiptExpiredTrialActiveTrialAndPaidOrder() {
        // With no receipts, an upgrade is available and no order is active.
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);
        assertNull(status.highestNonTrialActivePurchaseOrder);

        // The free receipt's expiry of 0 still counts as active: the assertions below find the
        // free order active while 9343's trial, which ended a day ago, gives TRIAL_EXPIRED.
        receipt(9341, false, mNow - DAY, 0);
        receipt(9343, true, mNow - 8 * DAY, mNow - DAY);
        status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, status.status);
        assertEquals(9343, status.latestTrialExpiredPurchaseOrder.getId());
        assertTrue(status.highestNonTrialActivePurchaseOrder.isFree());

        // A trial of 9342 that runs until tomorrow takes precedence over the expired one. A trial
        // alone does not make the user paid.
        receipt(9342, true, mNow - DAY, mNow + DAY);
        status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, status.status);
        assertEquals(mNow + DAY, status.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt());
        assertFalse(UserHelper.isPaidUser(mContext));

        // Paying for 9343, the highest order, leaves nothing to upgrade to and makes the user
        // paid.
        receipt(9343, false, mNow - DAY, mNow + 30 * DAY);
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
        assertTrue(UserHelper.isPaidUser(mContext));
    }

    @Test
    public void paidLowerOrderAfterAnExpiredTrialCanStillUpgrade() {
        // A paid 9342 that follows an expired trial of 9343 still leaves an upgrade available,
        // because 9343 ranks higher.
        receipt(9343, true, mNow - 8 * DAY, mNow - DAY);
        receipt(9342, false, mNow - DAY, 0);
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);
        assertEquals(9343, status.latestTrialExpiredPurchaseOrder.getId());
        assertEquals(9342, status.highestNonTrialActivePurchaseOrder.getId());
    }

    private void receipt(int order, boolean trial, long startsAt, long expiresAt) {
        // The platform receipt text joins the order id and the trial flag, so a trial receipt and
        // a paid receipt for the same order have different values.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", order, "platform_receipt", order + ":" + trial,
                "trial_mode", trial ? 1 : 0, "starts_at", startsAt, "expires_at", expiresAt);
    }

    /**
     * Takes column names and values in alternating pairs and stores every value as text.
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }
}
