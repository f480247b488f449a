// Stand-in for Google Play Billing Library 3.x's SkuDetails: a product's details parsed from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details: id, type, price and, for subscriptions, the periods. A field the JSON
 * lacks reads as "" or 0.
 */
public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mJson = new JSONObject(jsonSkuDetails);
    }

    /** The JSON the details were parsed from. */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    /** The formatted price, e.g. "$9.99". */
    public String getPrice() {
        return mJson.optString("price");
    }

    /** The price in millionths of the currency unit. */
    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }

    /** The billing period in ISO-8601, e.g. "P1M". */
    public String getSubscriptionPeriod() {
        return mJson.optString("subscriptionPeriod");
    }

    /** The free trial in ISO-8601, e.g. "P7D"; "" without one. */
    public String getFreeTrialPeriod() {
        return mJson.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return mJson.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return mJson.optLong("introductoryPriceAmountMicros");
    }

    public String getIntroductoryPricePeriod() {
        return mJson.optString("introductoryPricePeriod");
    }

    /** How many billing periods the introductory price lasts. */
    public int getIntroductoryPriceCycles() {
        return mJson.optInt("introductoryPriceCycles");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
