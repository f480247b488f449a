// Stand-in for Google Play Billing Library 3.x's PurchaseHistoryRecord: an earlier purchase read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An earlier purchase of the user's.
 */
public class PurchaseHistoryRecord {

    private final String mOriginalJson;
    private final JSONObject mJson;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + mOriginalJson;
    }
}
