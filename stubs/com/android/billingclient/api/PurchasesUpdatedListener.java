// Stand-in for Google Play Billing Library 3.x's PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

/**
 * Hears how a purchase flow ends.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
