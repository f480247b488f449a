// Stand-in for Google Play Billing Library 3.x's PurchaseHistoryResponseListener.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the user's purchase history.
 */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
