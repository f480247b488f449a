/*
 * Keeps one process-wide cache of what the user owns and what is still offered, as a Data snapshot
 * built from purchase orders, receipts and add on pricing. getInstance creates the singleton on
 * first use and registers a content observer on the purchase order and receipt URIs. Any change
 * there clears the cache through recreate, and the next getPurchaseData call rebuilds it. Callers
 * such as PurchaseHelper.sortCategoryInfos read the public sets of Data directly.
 */
package com.qualadex.android;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

public class PurchaseOrderHelper {

    private static PurchaseOrderHelper sInstance;
    /**
     * Static and shared by all callers; null means the snapshot is rebuilt on the next read.
     */
    private static Data sData;
    private final Context mContext;

    private PurchaseOrderHelper(@NonNull Context appContext) {
        Debug.v();

        mContext = appContext;

        // Drop cached purchase data whenever purchase orders or receipts change.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Data changed (selfChange: %b, uri: %s)", selfChange, uri);
                recreate();
            }
        };
        // With notifyForDescendants false, notifications on child URIs of these paths do not call
        // recreate.
        appContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseOrders.CONTENT_URI, false, contentObserver);
        appContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, contentObserver);
    }

    public static synchronized PurchaseOrderHelper getInstance(@NonNull Context appContext) {
        Debug.v();

        if (sInstance == null) {
            // The observer's Handler needs a Looper on the calling thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // Only the application context is kept, since the singleton lives as long as the
            // process.
            sInstance = new PurchaseOrderHelper(appContext.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized Data getPurchaseData() {
        Debug.v();

        // Built on the first read after construction or after recreate.
        if (sData == null) {
            sData = new Data(mContext);
        }
        return sData;
    }

    /**
     * Only clears the cache; the cost of rebuilding moves to the next getPurchaseData call.
     */
    public void recreate() {
        Debug.v();

        sData = null;
    }

    /**
     * Clears and rebuilds at once, so the next reader gets a snapshot that is already built.
     */
    public void recreateAll() {
        Debug.v();

        recreate();
        getPurchaseData();
    }

    /**
     * A snapshot filled once in its constructor. Its fields are public and mutable. The purchased
     * sets hold ids from owned orders, and the available sets hold ids from the orders currently
     * offered.
     */
    public static class Data {
        public int purchaseOrderTypeId;
        public String purchaseOrderTypeName;
        public ArrayList<PurchaseOrderAsset> purchasedOrderAssets;
        public ArrayList<PurchaseOrderAsset> availableOrderAssets;
        public HashSet<Integer> purchasedNavigationItemIds;
        public HashSet<Integer> purchasedAttachmentsIds;
        public HashSet<Integer> availableAttachmentsIds;
        public HashSet<String> purchasedFeatures;
        public HashSet<Integer> purchasedCategoryIds;
        public HashSet<Integer> availableCategoryIds;
        public HashSet<Integer> purchasedTopicIds;
        public HashSet<Integer> purchasedFlashcardIds;
        public HashSet<Integer> purchasedLearningModuleIds;
        public HashSet<Integer> purchasedDashboardsIds;

        private Data(@NonNull Context appContext) {
            Debug.v();

            purchaseOrderTypeId = App.getInstance(appContext).getPurchaseOrderTypeId();
            purchaseOrderTypeName = App.getInstance(appContext).getPurchaseOrderTypeName();

            Debug.v("purchaseOrderTypeId: %d, purchaseOrderTypeName: %s", purchaseOrderTypeId, purchaseOrderTypeName);

            purchasedOrderAssets = new ArrayList<>();
            // Owned orders of every type, since the type filter is null.
            purchasedOrderAssets = AssetHelper.loadPurchaseOrdersOwned(appContext.getContentResolver(), null, false, true, false, false, false);
            availableOrderAssets = new ArrayList<>();
            // Determine the purchase orders still available for the app's purchase order type.
            switch (purchaseOrderTypeName) {
                case "Subscription":
                    ArrayList<PurchaseOrderAsset> purchasedSubscriptionAssets = AssetHelper.loadPurchaseOrdersOwned(appContext.getContentResolver(), purchaseOrderTypeName, false, false, false, false, false);
                    Debug.v("Owned Subscription orders: %d", purchasedSubscriptionAssets.size());
                    // Subscription orders are offered only while the user owns none; once any is
                    // owned, this branch adds nothing.
                    if (purchasedSubscriptionAssets.size() == 0) {
                        ArrayList<PurchaseOrderAsset> allSubscriptionOrders = AssetHelper.loadAllPurchaseOrders(appContext.getContentResolver(), purchaseOrderTypeName, true, true);
                        Debug.v("Subscription orders all: %d", allSubscriptionOrders.size());
                        // Show every subscription order under a generic name.
                        for (PurchaseOrderAsset item : allSubscriptionOrders) {
                            item.setName(appContext.getString(R.string.subscription));
                        }
                        availableOrderAssets.addAll(allSubscriptionOrders);
                    }
                    break;
                case "Tiered Pricing":
                    ArrayList<PurchaseOrderAsset> purchasedTierAssets = AssetHelper.loadPurchaseOrdersOwned(appContext.getContentResolver(), purchaseOrderTypeName, false, false, false, false, false);
                    int tierAssetSize = purchasedTierAssets.size();
                    Debug.v("Owned Tiers orders: %d", tierAssetSize);
                    if (tierAssetSize != 0) {
                        // The last owned tier (index size − 1) is passed to
                        // loadPurchaseOrdersAvailable. If no tier is owned, nothing is offered
                        // from this branch, and other type names add nothing here at all.
                        availableOrderAssets.addAll(AssetHelper.loadPurchaseOrdersAvailable(appContext.getContentResolver(), null, purchaseOrderTypeName, purchasedTierAssets.get(tierAssetSize - 1), true, true));
                    }
                    break;
            }

            // Offer the add on purchase order while add on pricing is active.
            AddOnPricing addOnPricing = AddOnPricingHelper.getAddOnPricingConfig(appContext);
            boolean isAddOnActive = AddOnPricingHelper.isAddOnPricingActive(appContext, addOnPricing);
            if (isAddOnActive) {
                // The add on order comes after the type-specific offers; if it is not found,
                // nothing is added.
                PurchaseOrderAsset addOnOrder = AssetHelper.loadPurchaseOrderAddOn(appContext, addOnPricing.purchase_order_id, true, true);
                if (addOnOrder != null) {
                    availableOrderAssets.add(addOnOrder);
                }
            }

            purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(appContext.getContentResolver(), null);
            purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(appContext.getContentResolver(), null);
            availableAttachmentsIds = new HashSet<>();
            // Available attachment and category ids are the union over every offered order,
            // including the add on order when present.
            for (PurchaseOrderAsset purchaseOrderAsset : availableOrderAssets) {
                availableAttachmentsIds.addAll(Ints.asList(purchaseOrderAsset.getAttachmentIds()));
            }
            purchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(appContext.getContentResolver(), null);
            availableCategoryIds = new HashSet<>();
            for (PurchaseOrderAsset purchaseOrderAsset : availableOrderAssets) {
                availableCategoryIds.addAll(Ints.asList(purchaseOrderAsset.getCategoryIds()));
            }
            purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(appContext.getContentResolver(), null);
            purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(appContext.getContentResolver(), null);
            purchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(appContext.getContentResolver(), null);
            purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(appContext.getContentResolver(), null);
            purchasedDashboardsIds = AssetHelper.loadPurchaseOrderAppDashboardsOwned(appContext.getContentResolver(), null);
        }
    }
}
