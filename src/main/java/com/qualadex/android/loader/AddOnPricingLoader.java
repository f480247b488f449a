/*
 * Loads, off the main thread, the purchase orders whose parent is the add-on's purchase order,
 * split into add-ons and extensions by type name, plus the add-on's receipt if it has not expired.
 * onStartLoading either hands back the result of an earlier load or starts loadInBackground.
 * loadInBackground builds an AddOnPricingData, stores it in mAddOnPricingData and returns it.
 * AddOnPricingData is Parcelable so the result can be put in a Bundle, and its read order must
 * match its write order.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;

import java.util.ArrayList;

/**
 * Loads what the add-on pricing screen offers: the add-on's packages and extensions (the mobile
 * purchase orders under the add-on's order) and the user's active add-on receipt.
 */
public class AddOnPricingLoader extends AsyncTaskLoader<AddOnPricingLoader.AddOnPricingData> {

    private final AddOnPricing mAddOnPricing;

    /**
     * Result of the last finished load, set only in loadInBackground, so later starts deliver it
     * without querying again.
     */
    private AddOnPricingData mAddOnPricingData;

    public AddOnPricingLoader(@NonNull Context context, @NonNull AddOnPricing addOnPricing) {
        super(context);
        mAddOnPricing = addOnPricing;
    }

    @Override
    protected void onStartLoading() {
        // With a cached result, no new background load runs, and the same object is delivered
        // again.
        if (mAddOnPricingData != null) {
            deliverResult(mAddOnPricingData);
        } else {
            forceLoad();
        }
    }

    @Override
    public AddOnPricingData loadInBackground() {
        Debug.v("addOnPricing: %s", mAddOnPricing);

        AddOnPricingData data = new AddOnPricingData();
        // Each call loads every purchase order of that type and keeps only the children, so these
        // two lines run two full scans.
        data.addOns = loadChildren("Add On");
        data.extensions = loadChildren("Extension");

        // Only a receipt that has not expired makes the add-on active.
        PurchaseReceiptAsset receipt = AssetHelper.loadPurchaseReceiptAddOn(getContext(), mAddOnPricing.purchase_order_id);
        // The comparison is strict and in epoch milliseconds: with expiresAt 1000 and now 1000,
        // the receipt is dropped and purchaseReceiptAsset stays null.
        if (receipt != null && receipt.getExpiresAt() > System.currentTimeMillis()) {
            data.purchaseReceiptAsset = receipt;
        }

        // Caches and returns the result in one step, so the next onStartLoading delivers it.
        return mAddOnPricingData = data;
    }

    @NonNull
    private ArrayList<PurchaseOrderAsset> loadChildren(@NonNull String purchaseOrderTypeName) {
        ArrayList<PurchaseOrderAsset> children = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(getContext().getContentResolver(), purchaseOrderTypeName, true, false)) {
            // Only direct children of the add-on's order match; an order nested one level deeper
            // has a different parent id and is skipped.
            if (purchaseOrderAsset.getParentId() == mAddOnPricing.purchase_order_id) {
                children.add(purchaseOrderAsset);
            }
        }
        return children;
    }

    /**
     * The add-on's offers and the user's active add-on receipt (null without one).
     */
    public static class AddOnPricingData implements Parcelable {

        public static final Creator<AddOnPricingData> CREATOR = new Creator<AddOnPricingData>() {
            @Override
            public AddOnPricingData createFromParcel(Parcel source) {
                return new AddOnPricingData(source);
            }

            @Override
            public AddOnPricingData[] newArray(int size) {
                return new AddOnPricingData[size];
            }
        };

        /**
         * Both lists start empty, so they are never null, and the Parcel constructor reads
         * straight into them.
         */
        public ArrayList<PurchaseOrderAsset> addOns = new ArrayList<>();
        public ArrayList<PurchaseOrderAsset> extensions = new ArrayList<>();
        @Nullable
        public PurchaseReceiptAsset purchaseReceiptAsset;

        AddOnPricingData() {
        }

        /**
         * Reads in the order writeToParcel writes: add-ons, extensions, receipt. Changing one
         * order without the other puts data into the wrong fields.
         */
        AddOnPricingData(Parcel source) {
            source.readTypedList(addOns, PurchaseOrderAsset.CREATOR);
            source.readTypedList(extensions, PurchaseOrderAsset.CREATOR);
            // A receipt written as null reads back as null, which keeps the nullable field intact
            // after a round trip.
            purchaseReceiptAsset = source.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(addOns);
            dest.writeTypedList(extensions);
            dest.writeParcelable(purchaseReceiptAsset, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
