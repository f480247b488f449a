package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.apptimize.Apptimize;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.TimePeriod;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A loader that prepares app, user and billing data for the splash screen.
 * Returns an instance of {@link SplashLoaderResults}.
 */
public class SplashActivityLoader extends AsyncTaskLoader<SplashLoaderResults> {
    /**
     * Minimum time the splash stays up, in ms. A load that takes 1500 ms sleeps another 500 ms;
     * one that takes 2500 ms does not sleep.
     */
    private static final long START_DELAY = 2 * 1000; // startDelay in ms

    /**
     * May be null; every read below checks for that first.
     */
    private Bundle mArgs;

    // Keep a reference so loader can be reset after onLoadFinished().
    private SplashLoaderResults mSplashLoaderResults;

    public SplashActivityLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mArgs = args;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // A cached result means the last load finished and was not canceled, so a restart delivers
        // it again without reloading.
        if (mSplashLoaderResults == null) {
            // Take the data in loadInBackground() and deliver to onLoadFinished of the loader callback.
            forceLoad();
        }
    }

    /*
     * Runs on a worker thread.
     */
    @Override
    public SplashLoaderResults loadInBackground() {
        Debug.v();

        long startTime = System.currentTimeMillis();

        SplashLoaderResults results = new SplashLoaderResults();

        Context context = getContext();

        // Reload the app from the database.
        App.destroy();
        // destroy() before getInstance() forces the singleton to be read from the database again
        // instead of reusing the cached copy.
        App.getInstance(context);

        // Reload flashcard statuses from the database.
        FlashcardStatus.destroy();
        // Same destroy-then-get order, so statuses are re-read from the database.
        FlashcardStatus.getInstance(context);

        // Perform setup for sync of content, app data, states, etc.
        SyncUtils.setupSyncAccount(context);

        // Get an instance of the purchase order helper and
        // ensure the cache is repopulated.
        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
        // The purchase order cache is rebuilt before any purchase order is read below.
        purchaseOrderHelper.recreateAll();

        // Restore the user after an app reset.
        UserUtils.restoreUserForAppReset(context);

        int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);
        if (user != null) {
            // Without args, both flags stay false and the full startup sync runs.
            boolean pushNotificationTrigger = false;
            boolean forceSync = false;

            if (mArgs != null) {
                pushNotificationTrigger = mArgs.getBoolean("args_fentetec_notification");
                forceSync = mArgs.getBoolean("args_force_sync");
            }

            Debug.v("pushNotificationTrigger: %b; forceSync: %b", pushNotificationTrigger, forceSync);

            // Sync the user, app, content, and states if not being triggered from a push
            //   notification, unless a sync is forced.
            if (!pushNotificationTrigger || forceSync) {
                // Only testers and previewers trigger a content sync here. State download and
                // state sync run for every user.
                boolean shouldSyncOnStartup = user.isTester() || user.isPreviewer();
                Debug.v("shouldSyncOnStartup: %b", shouldSyncOnStartup);

                if (shouldSyncOnStartup) {
                    // Start the sync of the content.
                    Debug.v("Starting sync");
                    SyncUtils.syncContent();
                }

                // Start the redownloading of user states.
                Debug.v("Starting state download");
                SyncUtils.downloadStates(context, user);

                // Clean up the local images of states.
                Debug.v("Cleaning up states");
                ContentResolver resolver = context.getContentResolver();
                boolean includeDeleted = false;
                boolean excludeStatusOnly = true;
                ArrayList<FlashcardState> states = AssetHelper.loadFlashcardStates(resolver, user, includeDeleted, excludeStatusOnly);
                for (FlashcardState state : states) {
                    // Delete the local image when an image exists for the image url.
                    if (Utils.getImagePathIfExists(context, state.getImageUrl(), false) != null) {
                        // The local image file for a state is removed only when an image is
                        // already stored for its remote URL.
                        Utils.deleteFile(Utils.getImagePathIfExists(context, state.getLocalImageUrl(), false));
                    }
                }

                // Start the syncing of user states.
                SyncUtils.updateSyncLogic(context, user);
            }

            // Reload the user account in case it has changed (i.e., upgraded).
            userId = UserHelper.getActiveUser(context);
            // The sync steps above may change the active user or its account, so the user is
            // loaded again. The result can be null.
            user = AssetHelper.loadUser(context, userId);

            // Set user identities.
            if (user != null) {
                HashMap<String, String> identities = new HashMap<>();

                if (mArgs != null) {
                    String key = context.getString(R.string.property_result_code);
                    // Bundle.getInt returns 0 when the key is absent.
                    results.userAccountResultCode = mArgs.getInt(key);
                    String value = String.valueOf(results.userAccountResultCode);
                    identities.put(key, value);
                }

                // Add the user's first name.
                String key = context.getString(R.string.first_name);
                String value = user.getFirstName();
                identities.put(key, value);

                // Tag the user.
                Analytics.getInstance().identify(identities);

                // A user who opted out of A/B tests turns off the testing library for this
                // process.
                if (user.isABTestOptOut()) {
                    Apptimize.disable();
                }
            }

            AppAsset app = App.getInstance(context);

            // Determine if there are any subscriptions and if there are, gather the sku ids of subscriptions for activate of billing client
            SkuDetailsParams skuDetailsParams = null;
            // skuDetailsParams stays null unless the app sells subscriptions and at least one
            // subscription order exists. Null makes the billing chain skip the trial-period query.
            if ("Subscription".equals(app.getPurchaseOrderTypeName())) {
                ArrayList<PurchaseOrderAsset> allSubscriptions = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                if (allSubscriptions.size() != 0) {
                    ArrayList<String> skus = new ArrayList<>();
                    for (PurchaseOrderAsset sub : allSubscriptions) {
                        skus.add(sub.getGoogleProductId());
                    }
                    skuDetailsParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(skus).build();
                }
            }
            final SkuDetailsParams finalSkuDetailsParams = skuDetailsParams;
            // This list is passed regardless of the app's purchase order type and is used to match
            // purchases found by the billing client.
            ArrayList<PurchaseOrderAsset> allSubscriptions = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
            try {
                CountDownLatch billingClientLatch = new CountDownLatch(1);
                // Billing client callbacks arrive on the main thread, while this method runs on a
                // worker that blocks on the latch.
                Handler handler = new Handler(Looper.getMainLooper());
                // The billing client is started on the main thread.
                handler.post(() -> runBillingSetup(context, allSubscriptions, finalSkuDetailsParams, app, billingClientLatch));
                Debug.v("Waiting for billing client. Timeout 20 seconds");
                // The return value is ignored, so after 20 seconds loading continues without the
                // billing results. Callbacks that arrive later can still update the app object.
                billingClientLatch.await(20, TimeUnit.SECONDS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (user != null) {
                results.questionnaireNavigationItem = QuestionnaireHelper.getQuestionnaireNavigationItem(context, user);
            }
        }

        // Set up the HKHelper.
        HKHelper hkHelper = HKHelper.getInstance();
        hkHelper.setup(context);

        // Ensure the splash screen is displayed for at least the specified minimum delay.
        long endTime = System.currentTimeMillis();
        // A negative delay means loading already took longer than the minimum, so there is no
        // sleep.
        long delay = START_DELAY - (endTime - startTime);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt only cuts the minimum display time short; loading then goes on to
                // the cancel check.
                Debug.v(e);
            }
        }

        // A canceled load is not cached, so the next onStartLoading runs a new load.
        if (isLoadInBackgroundCanceled()) {
            Debug.v("loading canceled");

            // Return null if the load has been canceled.
            return null;
        }

        long time = System.currentTimeMillis() - startTime;
        Debug.v("time: %dms", time);

        // Only attempt to show the upgrade popup if it hasn't been viewed before and
        // the Localytics dimension value is greater than 1.
        if (!UserHelper.hasViewedUpgradeScreenPopup(context) && Analytics.getInstance().getLocalyticsDimensionAsInt(9) > 1) {
            // Show upgrade screen.
            PurchaseOrderAsset highestNonTrialActivePurchaseOrder = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
            // The upgrade popup is shown only when the highest non-trial active purchase order
            // exists and is free.
            results.showUpgrade = highestNonTrialActivePurchaseOrder != null && highestNonTrialActivePurchaseOrder.isFree();
        }

        // Pass along user action intent message to route the user correctly.
        if (mArgs != null) {
            results.message = mArgs.getString("user_action");
        }

        // Cached only after a load that completed, which is what onStartLoading checks.
        mSplashLoaderResults = results;

        return results;
    }

    public void runBillingSetup(Context context, ArrayList<PurchaseOrderAsset> purchaseOrders, SkuDetailsParams skuDetailsParams, AppAsset apps, CountDownLatch billingClientLatch) {
        startBillingClient(context, purchaseOrders, skuDetailsParams, apps, billingClientLatch);
    }

    /**
     * Every path of the connection callbacks ends in releaseLatch(), so the waiting worker never
     * needs the full timeout when the service answers.
     */
    private void startBillingClient(Context context, ArrayList<PurchaseOrderAsset> purchaseOrders, SkuDetailsParams skuDetailsParams, AppAsset apps, CountDownLatch billingClientLatch) {
        Debug.v("Starting billing client");
        // The billing library requires enablePendingPurchases() and a purchases listener before
        // build(). Purchase updates during the splash are ignored.
        BillingClient billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener((billingResult, list) -> {

                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                releaseLatch();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Purchases already on record are processed before the history query, which
                    // only decides trial eligibility.
                    Purchase.PurchasesResult subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptions.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> subs = subscriptions.getPurchasesList();
                        for (Purchase purchase : subs) {
                            PurchaseHelper.processPurchase(context, billingClient, purchase, purchaseOrders, null, true);
                        }
                    }
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> onPurchaseHistory(billingClient, billingResult1, list));
                } else {
                    // Error connecting to google service
                    releaseLatch();
                }
            }

            private void onPurchaseHistory(BillingClient billingClient, BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                // No history, or a failed query, means no earlier subscription, so the trial
                // period is loaded directly.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords.size() != 0) {
                    // Fetch the details of previously purchased subscriptions to check for free trials
                    ArrayList<String> skus = new ArrayList<>();
                    for (PurchaseHistoryRecord record : purchaseHistoryRecords) {
                        Debug.v("Previously purchased sku: %s", record);
                        skus.add(record.getSku());
                    }
                    SkuDetailsParams subscriptionSkuDetailsParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(skus).build();
                    billingClient.querySkuDetailsAsync(subscriptionSkuDetailsParams, (billingResult1, list) -> onTrialSkuDetails(billingResult1, list));
                } else {
                    setSubscriptionTrialPeriod();
                }
            }

            private void onTrialSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // User previously purchased and they have details attached to sku
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Any earlier subscription with a free trial makes the user ineligible.
                        // The latch is released without setting a trial period, so the app keeps
                        // its previous value.
                        if (!TextUtils.isEmpty(skuDetails.getFreeTrialPeriod())) {
                            // User previously purchase sub and is ineligible for free trial
                            releaseLatch();
                            return;
                        }
                    }
                }

                // No previous free trial found, load the trial period
                setSubscriptionTrialPeriod();
            }

            private void setSubscriptionTrialPeriod() {
                Debug.v();
                if (skuDetailsParams != null) {
                    billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult3, skuDetailsList2) -> {
                        if (billingResult3.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The longest trial among the app's subscriptions wins. Trials of 3
                            // and 7 days give 7; if no subscription has a trial, it stays 0.
                            int longestTrialPeriod = 0;
                            for (SkuDetails skuDetail : skuDetailsList2) {
                                TimePeriod trialPeriod = TimePeriod.parse(skuDetail.getFreeTrialPeriod());
                                int days = trialPeriod.getDays();
                                if (days > longestTrialPeriod) {
                                    longestTrialPeriod = days;
                                }
                            }
                            Debug.v("Trial Period %s", longestTrialPeriod);
                            // Written before releaseLatch(). countDown() happens-before await()
                            // returns, so the worker sees this value.
                            apps.setSubscriptionTrialPeriod(longestTrialPeriod);
                        }
                        releaseLatch();
                    });
                } else {
                    releaseLatch();
                }
            }

            private void releaseLatch() {
                billingClient.endConnection();
                // Counting down a latch that is already at zero has no effect, so extra calls are
                // harmless.
                billingClientLatch.countDown();
            }
        });
    }
}
