// Stand-in for Google Play Billing Library 3.x's AcknowledgePurchaseResponseListener.
package com.android.billingclient.api;

/**
 * Hears whether a purchase was acknowledged.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
