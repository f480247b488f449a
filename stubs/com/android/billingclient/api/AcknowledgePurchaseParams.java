// Stand-in for Google Play Billing Library 3.x's AcknowledgePurchaseParams.
package com.android.billingclient.api;

/**
 * The purchase to acknowledge.
 */
public class AcknowledgePurchaseParams {

    /**
     * Package-private with no getter here, whereas the library's class exposes the token through
     * getPurchaseToken().
     */
    final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even when no token was set, unlike the library, whose build() throws
         * IllegalArgumentException when the purchase token is missing.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
