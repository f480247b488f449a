// Stand-in for Google Play Billing Library 3.x's SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the product details asked for.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
