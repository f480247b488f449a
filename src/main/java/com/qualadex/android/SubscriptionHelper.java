/*
 * Turns Google Play subscription SKU details and locally stored purchase assets into display text,
 * and picks which upgrade screen a navigation item opens. Details reads the SKU's period strings
 * through TimePeriod and formats them with getPricePeriod and getPeriod, while the two text
 * helpers switch directly on the raw period code. getSubscriptionUpgradeFragment checks add-on
 * pricing first and only then falls back to the preferred purchase order from
 * getPreferredPurchaseOrderAsset. The receipt helpers format an expiry date and find the paid
 * subscription that expires last. All members are static and keep no state of their own; the
 * Context only supplies string resources and content access.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AddOnPricingFragment;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.SubscriptionOptionsFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.List;
import java.util.Map;

public class SubscriptionHelper {
    
    /**
     * The SKU replaces %1$s through String.format. The package query parameter is fixed in this
     * string and is not taken from the Context.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU = "https://play.google.com/store/account/subscriptions?package=com.qualadex.cdl&sku=%1$s";
    
    /**
     * Holds the formatted subscription text, computed once in the constructor. The intro fields
     * stay null or 0, and percentDiscount stays 0, when the SKU has no introductory price.
     */
    public static class Details {

        public String subscriptionPricePeriod;
        public String subscriptionPeriod;
        public SkuDetails skuDetails;
        public int percentDiscount;
        public int trialPeriod;
        public String introPricePeriod;
        public int introPriceCycles;
        public String introDuration;

        public Details(@NonNull Context context, @NonNull SkuDetails skuDetails) {
            this.skuDetails = skuDetails;

            TimePeriod subscriptionPeriod = TimePeriod.parse(skuDetails.getSubscriptionPeriod());
            this.subscriptionPeriod = getPeriod(context, subscriptionPeriod.toTotalMonths());
            Debug.v("subscriptionPeriod: %s", this.subscriptionPeriod);

            // The free-trial days are read from the SKU only when the app-level trial period is
            // non-zero. Otherwise trialPeriod stays 0 whatever the SKU offers.
            int appTrialPeriod = com.qualadex.android.model.App.getInstance(context).getSubscriptionTrialPeriod();
            if (appTrialPeriod != 0) {
                this.trialPeriod = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
            }
            Debug.v("trialPeriod: %s", this.trialPeriod);

            String introductoryPrice = skuDetails.getIntroductoryPrice();
            if (!TextUtils.isEmpty(introductoryPrice)) {
                TimePeriod introductoryPricePeriod = TimePeriod.parse(skuDetails.getIntroductoryPricePeriod());
                this.introPricePeriod = getPricePeriod(context, introductoryPricePeriod);
                this.introPriceCycles = skuDetails.getIntroductoryPriceCycles();
                // The months of one intro cycle are multiplied by the cycle count to give the
                // whole intro span. For example, a one-month intro price over 3 cycles gives 3
                // months, which getPricePeriod renders as "3 " plus the months abbreviation.
                this.introDuration = getPricePeriod(context, TimePeriod.create(0, introductoryPricePeriod.toTotalMonths() * this.introPriceCycles, introductoryPricePeriod.getDays()));
                Debug.v("introPricePeriod: %s; introPriceCycles: %d; introDuration: %s",
                        this.introPricePeriod, this.introPriceCycles, this.introDuration);

                this.subscriptionPricePeriod = getPricePeriod(context, subscriptionPeriod);

                // Gives the intro saving as a whole percentage of the regular price. For example,
                // an intro price of 4990000 micros against 9990000 gives (1 - 0.4995) * 100 =
                // 50.05, which rounds to 50.
                this.percentDiscount = (int) Math.round((1 - (double) skuDetails.getIntroductoryPriceAmountMicros() / skuDetails.getPriceAmountMicros()) * 100);
            } else {
                // Same text as the intro branch computes, so subscriptionPricePeriod is set on
                // both paths.
                this.subscriptionPricePeriod = getPricePeriod(context, subscriptionPeriod);
            }
            Debug.v("subscriptionPricePeriod: %s", this.subscriptionPricePeriod);
        }
    }

    /**
     * Days take precedence: any non-zero day count returns day text even when months are also set.
     * Examples: 1 day gives the day string, 7 days gives "7 " plus the days string, 0 days and 1
     * month give the month abbreviation, 12 months give the year abbreviation, and 3 months give
     * "3 " plus the months abbreviation. Zero days and zero months give "0 " plus the months
     * abbreviation.
     */
    @VisibleForTesting
    public static String getPricePeriod(@NonNull Context context, @NonNull TimePeriod timePeriod) {
        final int numberOfDays = timePeriod.getDays();
        final int numberOfMonths = timePeriod.toTotalMonths();
        
        Debug.v("numberOfDays: %d; numberOfMonths: %d", numberOfDays, numberOfMonths);
        
        if (numberOfDays == 1)
            return context.getString(R.string.day);
        if (numberOfDays != 0)
            return numberOfDays + " " + context.getString(R.string.days);
        
        if (numberOfMonths == 1)
            return context.getString(R.string.month_abbrev);
        if (numberOfMonths == 12)
            return context.getString(R.string.year_abbrev);
        
        return numberOfMonths + " " + context.getString(R.string.months_abbrev);
    }
    
    /**
     * Chooses the singular word only for exactly 1 month, then fills the subscription_period
     * format with the count and that word; for example, 6 is formatted with the plural word.
     */
    private static String getPeriod(@NonNull Context context, int numberOfMonths) {
        String months = context.getString(numberOfMonths == 1 ? R.string.month : R.string.months);
        return context.getString(R.string.subscription_period, numberOfMonths, months);
    }

    /**
     * Returns null when the product variable disables the preferred screen, or when the id lookup
     * yields null. The preferred id comes from the active user's classification and is passed
     * through ApptimizeHelper, with the classification's own preferred id as the default.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context) {
        // If preferred subscription screen disabled
        if (AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false)) {
            return null;
        }

        // Assume no preferred subscription purchase order
        Integer poId = 0;

        // Find preferred subscription purchase order from classification/current-user
        final int userId = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userId);
        if (user != null) {
            ClassificationAsset classification = AssetHelper.loadClassification(context, user);
            if (classification != null) {
                Integer defaultValue = classification.getPreferredPurchaseOrderId();
                Map<String, Integer> poIds = ApptimizeHelper.getPreferredPOIds(context, String.valueOf(classification.getId()), defaultValue);
                // The map is read with the same string key that was passed in, so the result is
                // the entry for this classification and may be null.
                poId = poIds.get(String.valueOf(classification.getId()));
            }
        }

        // With no user or no classification, poId is still 0 and is passed to loadPurchaseOrder.
        // Only a null from the map lookup returns null here.
        return poId != null ? AssetHelper.loadPurchaseOrder(context.getContentResolver(), poId) : null;
    }

    /**
     * Builds price, "billed" and a frequency phrase, each separated by a space. A period code
     * other than the five listed leaves the text ending in "billed " with no frequency.
     */
    @NonNull
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        StringBuilder builder = new StringBuilder();
        builder.append(skuDetails.getPrice());
        builder.append(" ");
        builder.append(context.getString(R.string.billed));
        builder.append(" ");

        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                builder.append(context.getString(R.string.weekly));
                break;
            case "P1M":
                builder.append(context.getString(R.string.monthly));
                break;
            case "P3M":
                builder.append(context.getString(R.string.every_x_months, 3));
                break;
            case "P6M":
                builder.append(context.getString(R.string.every_x_months, 6));
                break;
            case "P1Y":
                builder.append(context.getString(R.string.yearly));
                break;
        }

        return builder.toString();
    }

    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull SkuDetails skuDetails) {
        Debug.v();
        // Only the day count of the trial period is checked, so a trial that yields 0 days gives
        // no text.
        int numberOfTrialDays = TimePeriod.parse(skuDetails.getFreeTrialPeriod()).getDays();
        if (numberOfTrialDays == 0)
            return null;

        // Stays empty for an unlisted period code, so the final string then has an empty
        // per-period slot.
        String pricePerPeriod = "";
        switch (skuDetails.getSubscriptionPeriod()) {
            case "P1W":
                pricePerPeriod = context.getString(R.string.price_per_week);
                break;
            case "P1M":
                pricePerPeriod = context.getString(R.string.price_per_month);
                break;
            case "P3M":
                pricePerPeriod = context.getString(R.string.price_per_x_months, 3);
                break;
            case "P6M":
                pricePerPeriod = context.getString(R.string.price_per_x_months, 6);
                break;
            case "P1Y":
                pricePerPeriod = context.getString(R.string.price_per_year);
                break;
        }

        String price = skuDetails.getPrice();
        return context.getString(R.string.x_days_free_then_x_x, numberOfTrialDays, price, pricePerPeriod);
    }

    /**
     * Add-on pricing is decided first. When it is active and matches, an AddOnPricingFragment is
     * returned; otherwise the choice falls through to the preferred and options fragments at the
     * end.
     */
    public static BaseUpgradeFragment getSubscriptionUpgradeFragment(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // If add-on pricing configuration is active
        AddOnPricing addOnPricing = AddOnPricingHelper.getAddOnPricingConfig(context);
        Debug.v("addOnPricing: %s", addOnPricing);
        if (AddOnPricingHelper.isAddOnPricingActive(context, addOnPricing)) {
            // Navigation item resource for a purchase order
            if ("purchase_order".equals(navigationItemAsset.getNavigationDestination())
                    && AddOnPricingHelper.isAddOnPurchaseOrder(context, addOnPricing, navigationItemAsset.getResourceId())) {
                return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
            }

            // The asset stored in the item's extra bundle decides the match. The first instanceof
            // branch that matches applies its own add-on test, and a failed test falls through to
            // the upgrade choice below.
            BaseAsset baseAsset = (BaseAsset) navigationItemAsset.getExtraBundle().get("key_extra_bundle_asset");
            Debug.v("baseAsset: %s", baseAsset);
            if (baseAsset == null) {
                // Nothing to add-on
            } else if (baseAsset instanceof CategoryAsset) {
                Debug.v("CategoryAsset");
                if (AddOnPricingHelper.isAddOnCategory(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof LearningModuleAsset) {
                Debug.v("LearningModuleAsset");
                if (AddOnPricingHelper.isAddOnLearningModule(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof NavigationItemAsset) {
                Debug.v("NavigationItemAsset");
                if (AddOnPricingHelper.isAddOnNavigationItem(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof AttachmentAsset) {
                Debug.v("AttachmentAsset");
                if (AddOnPricingHelper.isAddOnAttachment(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof PurchaseOrderAsset) {
                Debug.v("PurchaseOrderAsset");
                if (AddOnPricingHelper.isAddOnPurchaseOrder(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof TopicAsset) {
                Debug.v("TopicAsset");
                if (AddOnPricingHelper.isAddOnTopic(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            } else if (baseAsset instanceof FlashcardAsset) {
                Debug.v("FlashcardAsset");
                if (AddOnPricingHelper.isAddOnFlashcard(context, addOnPricing, baseAsset.getId())) {
                    return AddOnPricingFragment.newInstance(navigationItemAsset, addOnPricing);
                }
            }
        }

        // Resume upgrade screen permutation
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        PurchaseOrderAsset preferredPurchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(context);
        // The options screen is used when no upgrade is available or no preferred order exists; in
        // that case it may receive a null order. The preferred screen is used only when both
        // checks pass.
        return (UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) || (preferredPurchaseOrderAsset == null)) ?
                SubscriptionOptionsFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset) :
                SubscriptionPreferredFragment.newInstance(navigationItemAsset, preferredPurchaseOrderAsset);
    }

    public static void openManageSubscriptionScreen(@NonNull Context context, @NonNull String sku) {
        Debug.v();
        // Use deep link to open Google Play to the specific subscription
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK_SKU, sku)));
        // The activity starts only if something can handle the Play URL. The analytics event below
        // is tracked either way.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

        // Track event
        Analytics.getInstance().trackEvent(R.string.event_selected_manage_subscriptions);
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        // The default pattern gives two-digit month, day and year separated by slashes.
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    @Nullable
    public static String getExpiresAtString(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset, @NonNull String format) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

        // A null receipt and an expiry of 0 are handled alike and give null. Otherwise the date is
        // formatted as epoch milliseconds with the default time zone and wrapped in renews_x for
        // auto-renewing receipts or expires_x for the rest.
        final long expiresAt = (purchaseReceiptAsset != null ? purchaseReceiptAsset.getExpiresAt() : 0);
        return (expiresAt == 0 ? null : context.getString(purchaseReceiptAsset.isAutoRenew() ?
                R.string.renews_x : R.string.expires_x,
                DateFormatUtils.format(expiresAt, format)));
    }

    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        // Find the owned paid subscription with the latest expiry
        PurchaseOrderAsset purchaseOrderAsset = null;
        // The boolean flags are passed straight to AssetHelper. The loop below keeps only non-free
        // orders that have a receipt.
        final List<PurchaseOrderAsset> mobileSubscriptionOwned = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), "Subscription", false, true, false, false, false);
        for (PurchaseOrderAsset i : mobileSubscriptionOwned) {
            if (!i.isFree()) {
                PurchaseReceiptAsset purchaseReceiptAsset = i.getPurchaseReceipt();
                // Keeps the order with the greatest expiresAt. Because the comparison is strict,
                // the first of several equal expiries wins, and null is returned if no paid order
                // has a receipt.
                if (purchaseReceiptAsset != null && (purchaseOrderAsset == null || purchaseOrderAsset.getPurchaseReceipt().getExpiresAt() < purchaseReceiptAsset.getExpiresAt())) {
                    purchaseOrderAsset = i;
                }
            }
        }

        return purchaseOrderAsset;
    }
}
