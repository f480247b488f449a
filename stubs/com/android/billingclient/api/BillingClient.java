// Stand-in for Google Play Billing Library 3.x's BillingClient: connects, answers unpaid, and ends every purchase flow as cancelled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's connection to the store. The store is not part of this program: it knows no purchase,
 * no history and no product, so every user is unpaid. Results arrive on the main thread, as the
 * store's would.
 */
public class BillingClient {

    /**
     * The kinds of product.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The answers a request gets.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // What the store holds. Empty in the app; only tests fill them (package-private), and each
    // test that does empties them again.
    /** Product details by SKU. */
    static final Map<String, SkuDetails> sSkuDetails = new HashMap<>();
    /** The user's purchases by SKU type. */
    static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    /** The user's purchase history by SKU type. */
    static final Map<String, List<PurchaseHistoryRecord>> sHistory = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Starts building a client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects; the listener hears the result.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Disconnects.
     */
    public void endConnection() {
        mReady = false;
    }

    /**
     * Whether the client is connected.
     */
    public boolean isReady() {
        return mReady;
    }

    /**
     * The user's current purchases of a type, known at once.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), copy(sPurchases.get(skuType)));
    }

    /**
     * The user's purchase history of a type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        BillingResult result = new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        List<PurchaseHistoryRecord> records = mReady ? copy(sHistory.get(skuType)) : null;
        mHandler.post(() -> listener.onPurchaseHistoryResponse(result, records));
    }

    /**
     * The details of the asked SKUs that the store knows, of the asked type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!mReady) {
            mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus) {
            SkuDetails skuDetails = sSkuDetails.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.mType)) {
                details.add(skuDetails);
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Opens the purchase flow. Nothing can be bought here: the flow ends as the user cancelling,
     * reported to the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Acknowledges the purchase with the given token, if the user has it.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = find(params.mPurchaseToken, false);
        if (purchase != null) {
            purchase.mAcknowledged = true;
        }
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Uses up the purchase with the given token, so that it can be bought again.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = find(params.mPurchaseToken, true);
        BillingResult result = new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mHandler.post(() -> listener.onConsumeResponse(result, params.mPurchaseToken));
    }

    private static Purchase find(String purchaseToken, boolean remove) {
        for (List<Purchase> purchases : sPurchases.values()) {
            for (Iterator<Purchase> iterator = purchases.iterator(); iterator.hasNext(); ) {
                Purchase purchase = iterator.next();
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    if (remove) {
                        iterator.remove();
                    }
                    return purchase;
                }
            }
        }
        return null;
    }

    private static <T> List<T> copy(List<T> list) {
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * Builds a client.
     */
    public static class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        /**
         * Accepts pending purchases (the store knows none).
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener that hears how each purchase flow ends.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
