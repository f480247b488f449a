/*
 * Turns Google Play purchases into stored purchase receipts, and orders category lists by what the
 * user owns or can buy. processPurchase drops a purchase if it is pending, already acknowledged
 * (when only new purchases are wanted), unverified, or matches no purchase order. Otherwise it
 * finds the order whose Google product id equals the purchase SKU and passes it to
 * savePurchaseReceipt. It then consumes add on purchases and acknowledges all others through the
 * billing client. Saving a receipt also reports analytics and queues a user sync.
 * sortCategoryInfos reorders a list in place using the id sets of a PurchaseOrderHelper.Data
 * snapshot.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncUserService;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class PurchaseHelper {

    /* ********************************* Purchase Service ********************************* */

    @Nullable
    public static String getBillingType(String purchaseType) {
        // Any type other than the four listed cases returns null, and a null purchaseType throws
        // NullPointerException from the string switch.
        Debug.v("purchaseType: %s", purchaseType);

        String billingType;

        // Map the purchase order type to its billing SKU type; unknown types have none.
        switch (purchaseType) {
            case "Tiered Pricing":
            case "Extension":
            case "Add On":
                billingType = BillingClient.SkuType.INAPP;
                break;
            case "Subscription":
                billingType = BillingClient.SkuType.SUBS;
                break;
            default:
                billingType = null;
                break;
        }

        Debug.v("billingType: %s", billingType);

        return billingType;
    }

    /**
     * Returns true once a receipt is saved and the consume or acknowledge request is sent. The
     * callbacks only log, so true does not mean the billing call succeeded. With a null
     * billingClient the receipt is still saved, but nothing is consumed or acknowledged.
     */
    public static boolean processPurchase(@NonNull Context appContext, BillingClient billingClient, @NonNull Purchase purchase, @NonNull ArrayList<PurchaseOrderAsset> purchaseOrders, @Nullable Bundle analyticsBundle, boolean onlyProcessNewPurchases) {
        Debug.v("Process purchase: %s", purchase);

        // Skip pending purchases.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            return false;
        }

        // Check to see if we are only processing new purchases.
        if (onlyProcessNewPurchases && purchase.isAcknowledged()) {
            return false;
        }

        if (!verifyPurchase(appContext, purchase)) {
            return false;
        }

        PurchaseOrderAsset purchaseOrderAsset = null;
        // The first order wins if its Google product id is non-empty and equals the purchase SKU.
        // Orders with an empty id never match.
        for (PurchaseOrderAsset item : purchaseOrders) {
            if (!TextUtils.isEmpty(item.getGoogleProductId()) && item.getGoogleProductId().equals(purchase.getSku())) {
                purchaseOrderAsset = item;
                break;
            }
        }

        if (purchaseOrderAsset == null) {
            return false;
        }

        // Save receipt for purchase.
        savePurchaseReceipt(appContext, purchaseOrderAsset, purchase, analyticsBundle);

        if (billingClient != null) {
            // Consuming an add on lets the same product be bought again; other order types are
            // only acknowledged, so they stay owned.
            if (purchaseOrderAsset.isAddOnPurchaseType()) {
                // Purchase succeeded; proceed to consume the purchase.
                Debug.v("Consuming purchase after saving receipt");
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // A non-OK consume result is only logged and not retried here.
                billingClient.consumeAsync(consumeParams, (result, outToken) -> {
                    Debug.v("responseCode: %d", result.getResponseCode());
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Debug.v("Purchase successfully consumed");
                    }
                });
            } else {
                // Purchase succeeded; proceed to acknowledge the purchase.
                Debug.v("Acknowledge purchase after saving receipt");
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    Debug.v("responseCode: %d", billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Debug.v("Purchase successfully acknowledged");
                    }
                });
            }
        }

        return true;
    }

    // Save a purchase receipt immediately after verifying the purchase, then schedule a user sync.
    private static void savePurchaseReceipt(@NonNull Context appContext, @NonNull PurchaseOrderAsset purchaseOrderAsset, @NonNull Purchase purchase, @Nullable Bundle analyticsBundle) {
        Debug.v("purchaseOrder: %s; purchase: %s", purchaseOrderAsset, purchase);

        // Get the SKU details for the receipt (price, currency code).
        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();

        // Fallback to locale currency code.
        String priceCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();

        // Without SKU details the price stays 0 and the currency stays at the default locale's
        // code.
        double price = 0;
        if (skuDetails != null) {
            // Prefer to use the currency code from the SKU details if it is available.
            if (!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
                priceCurrencyCode = skuDetails.getPriceCurrencyCode();
            }
            // getPrice gives the formatted price string, which Utils parses into the double that
            // is stored and tracked.
            price = Utils.convertPriceStringToDouble(skuDetails.getPrice());
        }

        PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset();
        purchaseReceiptAsset.setPurchaseOrderId(purchaseOrderAsset.getId());
        // The Play order id is stored as the platform receipt, and the purchase token as
        // subscription data.
        purchaseReceiptAsset.setPlatformReceipt(purchase.getOrderId());
        purchaseReceiptAsset.setPlatform(appContext.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceiptAsset.setPaymentMethod(appContext.getString(R.string.api_purchase_receipt_payment_method_google_play));
        purchaseReceiptAsset.setPurchasedPrice(price);
        purchaseReceiptAsset.setPurchasedCurrency(priceCurrencyCode);
        purchaseReceiptAsset.setSubscriptionData(purchase.getPurchaseToken());
        purchaseReceiptAsset.setPurchasedAt(purchase.getPurchaseTime());

        // Only add on receipts get start and expiry times; other receipts are saved without
        // setStartsAt or setExpiresAt being called.
        if (purchaseOrderAsset.isAddOnPurchaseType()) {
            Debug.v("Purchase is add on.");

            // Loads the add on's parent purchase order by parent id, then that parent's existing
            // receipt, so the new period can follow the old one.
            BaseAsset purchaseOrderPrimary = AssetHelper.loadPurchaseOrderAddOn(appContext, purchaseOrderAsset.getParentId());
            Debug.v("primaryPurchaseOrder: %s", purchaseOrderPrimary);
            if (purchaseOrderPrimary != null) {
                PurchaseReceiptAsset primaryPurchaseReceipt = AssetHelper.loadPurchaseReceiptAddOn(appContext, purchaseOrderPrimary.getId());
                Debug.v("Existing purchase receipt: %s", primaryPurchaseReceipt);

                // Extend from the end of an existing receipt that has not yet expired.
                long startsAt = purchase.getPurchaseTime();
                // Example: bought at time T while the existing receipt expires at T+10 days, with
                // a 30-day order, this gives startsAt T+10d and expiresAt T+40d. If the existing
                // receipt has already expired, the period starts at T.
                if (primaryPurchaseReceipt != null && primaryPurchaseReceipt.getExpiresAt() > purchase.getPurchaseTime()) {
                    startsAt = primaryPurchaseReceipt.getExpiresAt();
                }

                // Days become milliseconds, for example 30 days → 2,592,000,000 ms added to
                // startsAt.
                long expiresAt = startsAt + TimeUnit.DAYS.toMillis(purchaseOrderAsset.getDaysUntilExpiration());

                Debug.v("startsAt: %s, expiresAt: %s", startsAt, expiresAt);

                purchaseReceiptAsset.setStartsAt(startsAt);
                purchaseReceiptAsset.setExpiresAt(expiresAt);
            }
        }

        // The receipt is persisted before analytics and the sync are triggered, so the queued sync
        // can find it.
        AssetHelper.saveState(appContext, purchaseReceiptAsset);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(appContext.getString(R.string.property_platform), purchaseReceiptAsset.getPlatform());
        properties.put(appContext.getString(R.string.property_payment_method), purchaseReceiptAsset.getPaymentMethod());
        properties.put(appContext.getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());
        properties.put(appContext.getString(R.string.property_product_id), purchaseOrderAsset.getGoogleProductId());
        properties.put(appContext.getString(R.string.property_order_id), purchaseReceiptAsset.getPlatformReceipt());
        properties.put(appContext.getString(R.string.property_price), String.valueOf(price));
        properties.put(appContext.getString(R.string.property_currency), priceCurrencyCode);
        properties.put(appContext.getString(R.string.property_purchase_token), purchase.getPurchaseToken());
        properties.put(appContext.getString(R.string.property_purchased_at), Utils.formatCalendarAsISO8601(DateUtils.toCalendar(new Date(purchase.getPurchaseTime())), true, false));
        if (analyticsBundle != null) {
            // Destination and resource id come from the bundle's source type and source value
            // keys. A missing key becomes the text "null" through String.valueOf.
            properties.put(appContext.getString(R.string.property_purchase_screen), String.valueOf(analyticsBundle.get(appContext.getString(R.string.property_purchase_screen))));
            properties.put(appContext.getString(R.string.property_benefit_viewed), String.valueOf(analyticsBundle.get(appContext.getString(R.string.property_benefit_viewed))));
            properties.put(appContext.getString(R.string.property_destination), String.valueOf(analyticsBundle.get(appContext.getString(R.string.property_source_type))));
            properties.put(appContext.getString(R.string.property_resource_id), String.valueOf(analyticsBundle.get(appContext.getString(R.string.property_source_value))));
        }
        // Price is sent in hundredths, and the long cast truncates toward zero, for example 2.50 →
        // 250.
        Analytics.getInstance().trackPurchase((long) (price * 100), properties);

        // Queues user sync work once the receipt is stored.
        SyncUserService.enqueueWork(appContext, 1);
    }

    /**
     * Rebuilds categoryInfos in place: purchased categories first, then available ones, each in
     * their original order. Categories in neither group are removed, and so are parent categories
     * when topLevel is false. Example: purchased {2}, available {5}, input [5, 7, 2] → [2, 5].
     * With initialLevel true, every category that is not skipped, kept or not, has its
     * subcategories sorted one level down with both flags false.
     */
    public static void sortCategoryInfos(@NonNull ArrayList<CategoryInfo> categoryInfos, @NonNull PurchaseOrderHelper.Data purchaseData, boolean topLevel, boolean initialLevel) {
        Debug.v();

        // Purchased categories come first, then available ones; the rest are dropped.
        ArrayList<CategoryInfo> purchasedList = new ArrayList<>();
        ArrayList<CategoryInfo> availableList = new ArrayList<>();

        for (CategoryInfo categoryInfo : categoryInfos) {
            Debug.v("categoryInfo: %s", categoryInfo);

            // If not processing top level categories, we do not process parent categories.
            if (!topLevel && (categoryInfo instanceof ParentCategoryInfo)) {
                continue;
            }

            // An id found in both sets counts as purchased.
            if (purchaseData.purchasedCategoryIds.contains(categoryInfo.getId())) {
                // If there is a direct match on the id then assume it is purchased.
                categoryInfo.setPurchased(true);
                purchasedList.add(categoryInfo);
            } else if (purchaseData.availableCategoryIds.contains(categoryInfo.getId())) {
                // Add to available category list with the first purchase order that offers it.
                search: for (PurchaseOrderAsset availableOrder : purchaseData.availableOrderAssets) {
                    if (ArrayUtils.contains(availableOrder.getCategoryIds(), categoryInfo.getId())) {
                        availableList.add(categoryInfo);
                        categoryInfo.setPurchaseOrder(availableOrder);
                        break search;
                    }
                }
            }

            // Handle subcategories.
            if (initialLevel) {
                sortCategoryInfos(categoryInfo.subcategoryInfos, purchaseData, false, false);
            } else {
                // Mark purchased subcategories without reordering them.
                for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                    // Only the purchased flag is set here; the membership and order of the
                    // subcategories do not change.
                    if (purchaseData.purchasedCategoryIds.contains(subcategoryInfo.getId()) || purchaseData.availableCategoryIds.contains(subcategoryInfo.getId())) {
                        if (purchaseData.purchasedCategoryIds.contains(subcategoryInfo.getId())) {
                            subcategoryInfo.setPurchased(true);
                        }
                    }
                }
            }
        }

        // Clearing and refilling the same list keeps the caller's reference pointing at the sorted
        // result.
        categoryInfos.clear();
        categoryInfos.addAll(purchasedList);
        categoryInfos.addAll(availableList);
    }

    /**
     * When the test module is supported, returns true without checking the signature. Otherwise it
     * checks the purchase's original JSON against its signature.
     */
    private static boolean verifyPurchase(@NonNull Context appContext, @NonNull Purchase purchase) {
        Debug.v();

        boolean verified = false;

        if (ModuleHelper.isSupported(ModuleHelper.Module.test)) {
            verified = true;
        } else {
            // Purchase data reported to analytics if verification fails or throws.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(appContext.getString(R.string.property_purchase_signature), purchase.getSignature());
            properties.put(appContext.getString(R.string.property_purchase_json), purchase.getOriginalJson());
            // Any exception from the check counts as unverified.
            try {
                verified = Security.verifyPurchase("YOUR_BASE64_PUBLIC_KEY", purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception e) {
                Debug.v("Unable to verify purchase: %s", e);
                properties.put(appContext.getString(R.string.property_reason), e.toString());
                verified = false;
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_exception, properties);
            }
            // When the check throws, two events are tracked: the exception event with its reason,
            // then this failure event with the same properties.
            if (!verified) {
                Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_verification_failed, properties);
            }
        }

        Debug.v("verified: %b", verified);

        return verified;
    }
}
