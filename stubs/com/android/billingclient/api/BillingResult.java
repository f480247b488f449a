// Stand-in for Google Play Billing Library 3.x's BillingResult: the answer code of a store request.
package com.android.billingclient.api;

/**
 * The answer to a store request, one of {@link BillingClient.BillingResponseCode}.
 */
public class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
