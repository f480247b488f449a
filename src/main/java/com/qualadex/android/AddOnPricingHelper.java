/*
 * Decides whether content and purchase orders belong to the add-on purchase order named in the
 * product's add-on pricing config, which is read as JSON into an AddOnPricing object. Every
 * isAddOn* check first calls isAddOnPricingActive, so nothing counts as add-on unless the config
 * exists, is active, has a positive purchase_order_id and the active user has catalog pricing
 * enabled. Past that gate, most checks ask the content provider for a count(*) on a URI built from
 * the add-on purchase order id and the item id, and treat a count above zero as membership. The
 * same config object is also used to fill text templates and to open the purchase screen.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

public class AddOnPricingHelper {
    /**
     * Bundle key under which openAddOnUpgradeScreen stores the tab the purchase screen should open
     * on.
     */
    public static final String EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX = "extra_bundle_add_on_tab_index";

    /**
     * Callers must handle a null result, which means add-on pricing is unavailable; every isAddOn*
     * method accepts that null and returns false.
     */
    @Nullable
    public static AddOnPricing getAddOnPricingConfig(@NonNull Context context) {
        AddOnPricing addOnPricingConfig;

        try {
            // The product variable's name comes from a string resource, and null is passed as the
            // fallback when the variable is not set.
            String addOnPricingConfigValue = AssetHelper.loadProductVar(
                    context,
                    context.getString(R.string.nclex_addon_config),
                    null
            );

            addOnPricingConfig = new Gson().fromJson(addOnPricingConfigValue, AddOnPricing.class);
        } catch (Exception e) {
            // Any failure, from loading the variable or from Gson parsing malformed JSON, is
            // turned into null. A broken config therefore behaves the same as having no add-on.
            addOnPricingConfig = null;
        }

        Debug.v("addOnPricing: %s", addOnPricingConfig);

        return addOnPricingConfig;
    }

    /**
     * Fills {{remain_time}} and {{product_name}} in the template and then parses the result as
     * HTML. For example, "<b>{{remain_time}}</b> left for {{product_name}}" with remainTime "3
     * days" becomes a bold "3 days" followed by the product name. Placeholders without a value in
     * the map are left unchanged.
     */
    @NonNull
    public static CharSequence getAddOnSubstitutedString(
            @NonNull AddOnPricing addOnPricing,
            @NonNull String text,
            @NonNull String remainTime) {
        Debug.v();

        Map valuesMap = new HashMap<>();
        valuesMap.put("remain_time", remainTime);
        valuesMap.put("product_name", addOnPricing.product_name);

        // The arguments set the prefix "{{", the suffix "}}", '$' as the escape character, and "|"
        // as the separator for an inline default, as in {{remain_time|soon}}.
        StringSubstitutor sub = new StringSubstitutor(valuesMap, "{{", "}}", '$', "|");

        // Legacy mode keeps the HTML styling in the returned Spanned, so the caller gets styled
        // text rather than a plain String.
        return Html.fromHtml(sub.replace(text), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Returns true only when pricing is active and the provider reports at least one row linking
     * this attachment to the add-on purchase order.
     */
    public static boolean isAddOnAttachment(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int attachmentId) {
        Debug.v("attachmentId: %s", attachmentId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnAttachmentsCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(attachmentId)
            );

            // Because only count(*) is projected, the cursor has a single row with a single
            // column.
            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            // A null cursor or an empty result leaves the answer false. The cursor is closed once
            // it has been read.
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * Same count check as isAddOnAttachment, run against the add-on categories URI.
     */
    public static boolean isAddOnCategory(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int categoryId) {
        Debug.v("categoryId: %s", categoryId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnCategoriesCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(categoryId)
            );

            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * Same count check as isAddOnAttachment, run against the add-on flashcards URI.
     */
    public static boolean isAddOnFlashcard(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int flashcardId) {
        Debug.v("flashcardId: %s", flashcardId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnFlashcardsCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(flashcardId)
            );

            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * Same count check as isAddOnAttachment, run against the add-on learning modules URI.
     */
    public static boolean isAddOnLearningModule(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int learningModuleId) {
        Debug.v("learningModuleId: %s", learningModuleId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnLearningModulesCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(learningModuleId)
            );

            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * Same count check as isAddOnAttachment, run against the add-on navigation items URI.
     */
    public static boolean isAddOnNavigationItem(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int navigationItemId) {
        Debug.v("navigationItemId: %s", navigationItemId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnNavigationItemsCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(navigationItemId)
            );

            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * The cheap checks on the config come first and return early. Only a config that passes them
     * leads to loading the active user's asset.
     */
    public static boolean isAddOnPricingActive(@NonNull Context context, @Nullable AddOnPricing addOnPricing) {
        if (addOnPricing == null ||
            !addOnPricing.active ||
            addOnPricing.purchase_order_id <= 0) {

            return false;
        }

        int activeUsername = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, activeUsername);

        // A missing user asset counts as inactive, as does a user whose catalog pricing flag is
        // off.
        return userAsset != null && userAsset.getCatalogPricingEnabled();
    }

    /**
     * The add-on purchase order itself matches at once, with no query. Any other id matches only
     * if it is a child of the add-on purchase order, is flagged show_on_mobile, and has the type
     * "Add On" or "Extension".
     */
    public static boolean isAddOnPurchaseOrder(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int purchaseOrderId) {
        Debug.v("purchaseOrderId: %s", purchaseOrderId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            if (purchaseOrderId == addOnPricing.purchase_order_id) {
                isAddOn = true;
            } else {
                String selection =
                        "purchase_orders.id=?" +
                                " AND purchase_orders.show_on_mobile=?" +
                                " AND purchase_orders.parent_id=?" +
                                " AND (purchase_order_types.name=?" +
                                " OR purchase_order_types.name=?)";
                // Arguments bind in the same order as the placeholders. For example,
                // purchaseOrderId 12 with add-on id 5 gives ["12", "1", "5", "Add On",
                // "Extension"].
                String[] selectionArgs = {
                        String.valueOf(purchaseOrderId),
                        "1",
                        String.valueOf(addOnPricing.purchase_order_id),
                        "Add On",
                        "Extension"
                };
                Cursor cursor = context.getContentResolver().query(
                        DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON,
                        new String[] { "count(*)" },
                        selection,
                        selectionArgs,
                        null
                );

                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        isAddOn = true;
                    }

                    cursor.close();
                }
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    public static boolean isAddOnTopic(@NonNull Context context, @Nullable AddOnPricing addOnPricing, int topicId) {
        Debug.v("topicId: %s", topicId);

        boolean isAddOn = false;

        if (isAddOnPricingActive(context, addOnPricing)) {
            Uri uri = DatabaseContract.PurchaseOrders.buildAddOnTopicsCountUri(
                    String.valueOf(addOnPricing.purchase_order_id),
                    String.valueOf(topicId)
            );

            Cursor cursor = context.getContentResolver().query(uri, new String[] { "count(*)" }, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isAddOn = true;
                }

                cursor.close();
            }
        }

        Debug.v("isAddOn: %b", isAddOn);

        return isAddOn;
    }

    /**
     * The context is cast to Activity, so this must be called with an Activity context or the cast
     * throws ClassCastException.
     */
    @NonNull
    public static NavigationItemAsset openAddOnUpgradeScreen(@NonNull Context context, @NonNull AddOnPricing addOnPricing, int tabIndex) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // Creates a navigation to the "purchase_order" destination for the add-on purchase order
        // and attaches the requested tab index. The item is handed straight to FragmentFactory and
        // also returned to the caller.
        navigationItemAsset.setNavigationDestination("purchase_order");
        navigationItemAsset.setResourceId(addOnPricing.purchase_order_id);
        navigationItemAsset.getExtraBundle().putInt(EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX, tabIndex);

        FragmentFactory.setFragment((Activity) context, navigationItemAsset);

        return navigationItemAsset;
    }
}
