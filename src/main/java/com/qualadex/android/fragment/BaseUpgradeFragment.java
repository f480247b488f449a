/*
 * Base screen for in-app purchases: it connects to Google Play Billing when created, and once
 * setup succeeds it asks for product details for every order in mPurchaseOrderAssets and attaches
 * them to those orders. For subscription types it then reads purchase history before calling
 * onPurchaseInfoReady, which subclasses implement. A buy click starts the billing flow, optionally
 * as a switch from an old subscription. The result arrives in onPurchasesUpdated, which hands each
 * purchase to PurchaseHelper and finishes the host activity once one is accepted. getProductInfos
 * does nothing while the order list is empty.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public abstract class BaseUpgradeFragment
		extends BaseFragment
		implements BillingClientStateListener, PurchasesUpdatedListener {

    static final String  ARGS_PURCHASE_ORDER = "args_purchase_order";
    /**
     * Shared by every billing callback. Details, receipts and the intro-pricing flag are written
     * onto these objects in place, and the lookups loop over them by Google product id.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

	/* Data */
    BillingClient mBillingClient;
    /**
     * Counts reconnection attempts over this fragment's life. It is only ever incremented, and
     * both the disconnect handler and the purchase retry draw on it, so together they start at
     * most two reconnections.
     */
    private int mReconnectCount = 0;

    /* Constructors */

    // Required empty public constructor
    public BaseUpgradeFragment() {
    }

    /* Stubs */

    protected abstract String getPurchaseOrderTypeName();

	/**
	 * Called once per product query: either straight from onSkuDetailsResponse, or for
	 * subscriptions from applyPurchaseHistory after the history arrives.
	 */
	protected abstract void onPurchaseInfoReady();

    @Override
    public void updateView(int force) {
        // Do nothing
    }

    /* Utility */

    private void onSkuDetailsResponse(String billingType, BillingResult billingResult, List<SkuDetails> dList) {
        // The product-matching loop below runs only on OK with a non-null list. The placeholder
        // pass and the analytics event run whatever the response code.
        int responseCode = billingResult.getResponseCode();

        Debug.v("Response code: %d", responseCode);

        StringBuilder sb = new StringBuilder();

        // Process response
        if (responseCode == BillingClient.BillingResponseCode.OK && dList != null) {
            // Loop through SkuDetails response(s)
            for (SkuDetails skuDetails : dList) {
                // Collects the raw text of every returned item so the whole response can be sent
                // as one analytics property.
                sb.append(skuDetails.toString()).append("; ");

                // Attempt to apply SkuDetails to relevant PurchaseOrderAsset
                for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                    // Only the first order with a matching product id gets the details. A later
                    // order sharing that id keeps null details here and receives a placeholder
                    // below.
                    if (skuDetails.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                        purchaseOrderAsset.setSkuDetails(skuDetails);
                        break;
                    }
                }
            }
        }

        // Create placeholder SkuDetails for assets without details
        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
            // Orders left without details, for example after a failed query or an id Play did not
            // return, get a minimal object holding only product id and type. This keeps later code
            // from seeing null details for them.
            if (purchaseOrderAsset.getSkuDetails() == null) {
                try {
                    SkuDetails fakeSkuDetails = new SkuDetails(
                            new StringBuilder()
                                    .append("{")
                                    .append("\"productId\": ").append(purchaseOrderAsset.getGoogleProductId()).append(", ")
                                    .append("\"type\": ").append(billingType)
                                    .append("}")
                                    .toString()
                    );

                    purchaseOrderAsset.setSkuDetails(fakeSkuDetails);
                } catch (JSONException e) {
                    // When parsing fails the order keeps null details, and purchaseItem will then
                    // return early for it without launching a flow.
                    e.printStackTrace();
                }
            }
        }

        // Finalize details string
        sb.append("Response code: ").append(responseCode);

        // Track raw SkuDetails response
        HashMap<String, String> properties = new HashMap<>();
        // The property holds every item's text plus the response code, for example "...; ...;
        // Response code: 0".
        properties.put(mContext.getString(R.string.property_billing_raw_data), sb.toString());

        Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, properties);

        // Check subscription status
        if (billingType.equals(BillingClient.SkuType.SUBS)) {
            // For subscriptions the ready callback is deferred until the history arrives. The
            // return keeps onPurchaseInfoReady from also being called here, so it runs once per
            // query.
            mBillingClient.queryPurchaseHistoryAsync(billingType, (billingResult1, purchaseHistoryRecordList) -> applyPurchaseHistory(billingResult1, purchaseHistoryRecordList));
            return;
        }

        // Tell callback that purchase information is available
        onPurchaseInfoReady();
    }

    private void applyPurchaseHistory(@NonNull BillingResult billingResult, @NonNull List<PurchaseHistoryRecord> purchasesList) {
        // An empty or failed history changes no order, but the ready callback below still fires
        // either way.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList.size() != 0) {
            // Loop through purchase history record(s)
            for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                // Hide intro pricing for previously purchased products
                for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                    if (purchaseHistoryRecord.getSku().equals(purchaseOrderAsset.getGoogleProductId())) {
                        // Any past purchase of this product, even an expired one, marks the order
                        // so intro pricing is hidden.
                        purchaseOrderAsset.setHideIntroPricing(true);
                        break;
                    }
                }
            }
        }

        // Tell callback that purchase information is available
        onPurchaseInfoReady();
    }

    /* Subscription */
    private void purchaseItem(@NonNull Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset, boolean allowReconnect) {
        // Check SkuDetails
        SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();

        Debug.v("skuDetails: %s, purchaseOrderAsset: %s", skuDetails, purchaseOrderAsset);

        // With no usable product id or type no flow can be built, so the method returns without
        // tracking anything.
        if (skuDetails == null || TextUtils.isEmpty(skuDetails.getSku()) || TextUtils.isEmpty(skuDetails.getType())) {
            return;
        }

        // Determine whether to upgrade/downgrade an existing subscription
        String oldProductId = null;
        // Both old values stay null for a plain purchase. They are filled only when switching from
        // an existing order, and the token comes from that order's receipt.
        String oldPurchaseToken = null;

        if (oldPurchaseOrderAsset != null) {
            oldProductId = oldPurchaseOrderAsset.getGoogleProductId();

            PurchaseReceiptAsset oldPurchaseReceiptAsset = oldPurchaseOrderAsset.getPurchaseReceipt();

            if (oldPurchaseReceiptAsset != null) {
                oldPurchaseToken = oldPurchaseReceiptAsset.getSubscriptionData();
            }
        }

        // Build billing flow params
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setOldSku(oldProductId, oldPurchaseToken)
                .build();

        BillingResult result = mBillingClient.launchBillingFlow(activity, params);

        Debug.v("Launch billing response: %d", result.getResponseCode());

        switch (result.getResponseCode()) {
            // After a disconnect the flow is retried once, after a fresh connection succeeds. The
            // retry passes allowReconnect as false, so a click never loops, and reconnectClient's
            // shared counter can also block the retry.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                if (allowReconnect) {
                    reconnectClient(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {

                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrderAsset, false);
                            }
                        }
                    });
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Debug.v("Attempted to purchase owned item. Resetting activity...");

                // An owned item means the screen's view of ownership is out of date, so the
                // activity is reset rather than left showing the offer.
                UserUtils.resetActivity(activity, false);
                break;
        }

        // Track launch flow response
        HashMap<String, String> properties = new HashMap<>();
        // Tracked for every launch attempt that got this far, including disconnects and owned
        // items, with the first attempt's response code.
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(result.getResponseCode()));
        properties.put(mContext.getString(R.string.property_product_id), skuDetails.getSku());

        Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, properties);
    }

    private void reconnectClient(@NonNull BillingClientStateListener listener) {
        // Check whether to reconnect
        if (mReconnectCount < 2) {
            // Starting a connection reports back through the given listener's
            // onBillingSetupFinished. The fragment passes itself, while the purchase retry passes
            // its own listener.
            mBillingClient.startConnection(listener);

            mReconnectCount++;
        }
    }

    /**
     * Casts the context to BaseActivity to finish it, so the host must be one; any other host
     * would raise ClassCastException.
     */
    private void onPurchaseCompleted() {
        if (mContext != null) {
            Toast.makeText(mContext, R.string.purchase_completed, Toast.LENGTH_LONG).show();

            // Finish upgrade activity
            ((BaseActivity) mContext).finish();
        }
    }

    void checkActiveSubscriptions() {
        // A synchronous query of current subscriptions, run on the calling thread.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result can still carry a null list; in that case no order is marked.
            if (result.getPurchasesList() == null) {
                return;
            }

            for (Purchase purchase : result.getPurchasesList()) {
                // Attempt to apply PurchaseReceiptAsset to relevant PurchaseOrderAsset
                for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                    if (purchaseOrderAsset.getGoogleProductId().equals(purchase.getSku())) {
                        // An empty receipt object only marks the order as currently owned; no
                        // fields from the Purchase are copied into it.
                        purchaseOrderAsset.setPurchaseReceipt(new PurchaseReceiptAsset());
                        break;
                    }
                }
            }
        }
    }

    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);

        // A null type means the order type name has no billing type, and then nothing is queried
        // and onPurchaseInfoReady never fires.
        String billingType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());

        if (billingType == null || mPurchaseOrderAssets.size() == 0) {
            return;
        }

        ArrayList<String> skus = new ArrayList<>();

        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
            String skuId = purchaseOrderAsset.getGoogleProductId();

            // Blank ids are left out of the query. For example, with three orders where one id is
            // empty, only two SKUs are sent, and the blank one later gets a placeholder.
            if (!TextUtils.isEmpty(skuId)) {
                skus.add(skuId);
            }
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(billingType)
                .build();

        // The billing type is captured here so the response handler can build placeholders and
        // decide whether to fetch subscription history.
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingType, billingResult, skuDetailsList));
    }

	/*
    Subscription Setup
	 */

    @Override
    public void onBillingServiceDisconnected() {
        // Attempt reconnect
        reconnectClient(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // A failed setup leaves the orders without details and never calls onPurchaseInfoReady.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Request product information
            getProductInfos();
        }
    }

    /**
     * Class Lifecycle
     */

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);

        onBuyButtonClick(purchaseOrderAsset, null);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        switch (v.getId()) {
            case R.id.btn_close:
                ((BaseActivity) mContext).onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Establish Google Play connection
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connection is asynchronous; product details are requested only from
        // onBillingSetupFinished once setup reports OK.
        mBillingClient.startConnection(this);

        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection opened in onCreate so the client does not outlive the
        // fragment.
        super.onDestroy();

        // Terminate Google Play connection
        mBillingClient.endConnection();
    }

    /**
     * Callback method for purchase updates
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        Debug.v("responseCode: %d", responseCode);

        // Track raw purchase response
        HashMap<String, String> properties = new HashMap<>();
        // The raw event is sent before any processing, so it records every update, including
        // cancellations and errors.
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        properties.put(mContext.getString(R.string.property_billing_raw_data), (purchases != null) ? purchases.toString() : "");

        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, properties);

        // Track purchase response
        HashMap<String, String> trackingProperties = new HashMap<>();
        // Starts false and flips to true only when PurchaseHelper accepts a purchase. With several
        // purchases, the id properties end up holding the last one looped.
        trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        trackingProperties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));

        // Process purchase
        boolean processedPurchase = false;

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    // Loop through purchase(s)
                    for (Purchase purchase : purchases) {
                        trackingProperties.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        trackingProperties.put(mContext.getString(R.string.property_product_id), purchase.getSku());
                        trackingProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());

                        // Only process purchase if valid
                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                            trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));

                            // Track checklist action
                            ChecklistHelper.completedChecklistAction(mContext, "Unlock Membership");

                            processedPurchase = true;
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");

                // Query purchases
                String billingType = PurchaseHelper.getBillingType(getPurchaseOrderTypeName());
                // A cancel may still have a real purchase behind it, so current purchases are read
                // and any made in the last five minutes are processed as successes.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(billingType);

                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Loop through purchase(s)
                    for (Purchase purchase2 : purchasesResult.getPurchasesList()) {
                        // Ensure purchase time is within 5 minutes
                        if ((System.currentTimeMillis() - purchase2.getPurchaseTime()) < 5 * 60 * 1000) {
                            // Only process purchase if valid
                            if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase2, mPurchaseOrderAssets, mNavigationItemAsset.getExtraBundle(), false)) {
                                trackingProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                trackingProperties.put(mContext.getString(R.string.property_product_id), purchase2.getSku());
                                trackingProperties.put(mContext.getString(R.string.property_order_id), purchase2.getOrderId());
                                // Marks in analytics that this success came from the cancel path
                                // rather than an OK response.
                                trackingProperties.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));

                                processedPurchase = true;
                            }
                        }
                    }
                }
                break;
        }

        // Track purchase response
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, trackingProperties);

        // Stop flow if valid purchase has been processed
        if (processedPurchase) {
            // Runs only when at least one purchase was accepted. It shows a toast and finishes the
            // host activity.
            onPurchaseCompleted();
        }
    }

    /**
     * Footer Legal Menu
     */

    void setupLegalViews() {
        Debug.v();

        // Privacy policy link
        View textView = mView.findViewById(R.id.privacy_policy);

        if (textView != null) {
            // Each link is shown and made clickable only when its product text is non-empty;
            // otherwise its visibility is not changed here.
            String privacyPolicyContent = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);

            if (!TextUtils.isEmpty(privacyPolicyContent)) {
                textView.setVisibility(View.VISIBLE);
                // The loaded text is captured in the listener, so a click shows the text read at
                // setup time.
                textView.setOnClickListener(view -> showPrivacyPolicy(privacyPolicyContent, view));
            }
        }

        // Terms & Conditions link
        textView = mView.findViewById(R.id.terms_conditions);

        if (textView != null) {
            String termsAndConditionsContent = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);

            if (!TextUtils.isEmpty(termsAndConditionsContent)) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(view -> showTermsConditions(termsAndConditionsContent, view));
            }
        }
    }

    private void showPrivacyPolicy(String content, View textView) {
        // Shows the text as the dialog's subtitle under a fixed title.
        CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(mContext)
                .setTitle(R.string.privacy_policy_title)
                .setSubTitle(content)
                .create();

        dialogFragment.show();
    }

    private void showTermsConditions(String content, View textView) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(mContext)
                .setTitle(R.string.terms_conditions)
                .setSubTitle(content)
                .create();

        dialogFragment.show();
    }

    /**
     * Analytics
     */

    /**
     * Track selected purchase order.
     *
     * @param purchaseOrderAsset PurchaseOrderAsset
     */
    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        // Holds the order id and name. Extra-bundle entries are added after them, so a bundle key
        // with the same name replaces them.
        properties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        properties.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();

        if (extraBundle != null) {
            // Every non-null bundle value is sent as its toString text. For example, an Integer 3
            // becomes "3", and null values are skipped.
            for (String key : extraBundle.keySet()) {
                Object value = extraBundle.get(key);

                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }

        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, properties);
    }

    /**
     * Used for a switch between subscriptions when an old order is given. The single-argument
     * overload passes null for a plain purchase.
     */
    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);

        // Launch purchase flow
        purchaseItem(getLifecycleActivity(), purchaseOrderAsset, oldPurchaseOrderAsset, true);

        // Track started purchase transaction
        HashMap<String, String> properties = new HashMap<>();
        // Both events are tracked even when purchaseItem returned early for missing details, and
        // they share one property map.
        properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));

        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, properties);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, properties);
    }
}
