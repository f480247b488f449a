// Stand-in for Google Play Billing Library 3.x's BillingFlowParams.
package com.android.billingclient.api;

/**
 * What a purchase flow buys, and the subscription it replaces, if any.
 */
public class BillingFlowParams {

    final SkuDetails mSkuDetails;
    final String mOldSku;
    final String mOldPurchaseToken;

    private BillingFlowParams(SkuDetails skuDetails, String oldSku, String oldPurchaseToken) {
        mSkuDetails = skuDetails;
        mOldSku = oldSku;
        mOldPurchaseToken = oldPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private SkuDetails mSkuDetails;
        private String mOldSku;
        private String mOldPurchaseToken;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * The subscription being upgraded or downgraded and its purchase token.
         */
        public Builder setOldSku(String oldSku, String purchaseToken) {
            mOldSku = oldSku;
            mOldPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mOldSku, mOldPurchaseToken);
        }
    }
}
