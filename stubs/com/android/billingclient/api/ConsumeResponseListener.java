// Stand-in for Google Play Billing Library 3.x's ConsumeResponseListener.
package com.android.billingclient.api;

/**
 * Hears whether a purchase was consumed.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
