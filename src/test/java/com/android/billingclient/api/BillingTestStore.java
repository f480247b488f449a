package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Fills the billing stand-in's store for a test: the products it knows and the purchases the user
 * has made. Each test that fills it calls {@link #clear()} when it ends.
 */
public class BillingTestStore {

    public static void addSkuDetails(String json) throws JSONException {
        SkuDetails skuDetails = new SkuDetails(json);
        BillingClient.sSkuDetails.put(skuDetails.getSku(), skuDetails);
    }

    public static Purchase addPurchase(String skuType, String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        BillingClient.sPurchases.computeIfAbsent(skuType, type -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.sSkuDetails.clear();
        BillingClient.sPurchases.clear();
        BillingClient.sHistory.clear();
    }
}
