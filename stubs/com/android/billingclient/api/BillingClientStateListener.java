// Stand-in for Google Play Billing Library 3.x's BillingClientStateListener.
package com.android.billingclient.api;

/**
 * Hears how a connection to the store goes.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
