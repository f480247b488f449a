/*
 * Reads Apptimize dynamic variables whose names come from string resources. Each type has a fixed
 * default used when no value is assigned: false for booleans, an empty list for integer lists, and
 * a one-entry map supplied by the caller for integer maps. getAllApptimizeValues captures the
 * current values as strings, keyed by variable name.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.apptimize.ApptimizeVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApptimizeHelper {

    /**
     * Lists print with List.toString and maps with Map.toString. With no assigned values, the
     * hidden navigation items show as "[]" and the preferred purchase orders show their default as
     * "{0=0}".
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        Map<String, String> apptimizeValues = new HashMap<>();
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_hidden_navigation_items),
                getHiddenNavigationItemsIds(context).toString()
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_show_simple_filters),
                String.valueOf(getShowSimpleFilters(context))
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_show_ads),
                String.valueOf(showAds(context))
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_preferred_purchase_orders),
                getPreferredPOIds(context, "0", 0).toString()
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_today_widget_disabled),
                String.valueOf(isTodayWidgetDisabled(context))
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_always_hidden_widgets),
                getAlwaysHiddenWidgetIds(context).toString()
        );
        apptimizeValues.put(
                context.getString(R.string.dynamic_var_show_discussions),
                String.valueOf(showDiscussions(context))
        );
        return apptimizeValues;
    }

    @NonNull
    public static List<Integer> getAlwaysHiddenWidgetIds(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_always_hidden_widgets);
        return getListOfIntegers(apptimizeKey);
    }

    /**
     * Because the default is false, ads, discussions, simple filters and the today-widget flag are
     * all off unless Apptimize assigns true.
     */
    private static boolean getBoolean(@NonNull String apptimizeKey) {
        final boolean defaultValue = false;
        return ApptimizeVar.createBoolean(apptimizeKey, defaultValue).value();
    }

    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_hidden_navigation_items);
        return getListOfIntegers(apptimizeKey);
    }

    private static int getInteger(@NonNull String apptimizeKey) {
        final int defaultValue = 0;
        return ApptimizeVar.createInteger(apptimizeKey, defaultValue).value();
    }

    /**
     * A new empty list is built on each call and serves as the default when the variable has no
     * value.
     */
    @NonNull
    private static List<Integer> getListOfIntegers(@NonNull String apptimizeKey) {
        final List<Integer> defaultValue = new ArrayList<>();
        return ApptimizeVar.createListOfIntegers(apptimizeKey, defaultValue).value();
    }

    /**
     * The anonymous HashMap subclass holds the single entry productName -> purchaseOrderId. That
     * entry is what callers get back when the variable has no value.
     */
    @NonNull
    private static Map<String, Integer> getMapOfIntegers(@NonNull String apptimizeKey, @NonNull String productName, @NonNull Integer purchaseOrderId) {
        Map<String, Integer> defaultValue = new HashMap<String, Integer>() {
            {put(productName, purchaseOrderId);}
        };
        return ApptimizeVar.createMapOfIntegers(apptimizeKey, defaultValue).value();
    }

    /**
     * The caller's product name and purchase order id become the fallback map, so each caller
     * chooses its own default.
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String productName, @NonNull Integer purchaseOrderId) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_preferred_purchase_orders);
        return getMapOfIntegers(apptimizeKey, productName, purchaseOrderId);
    }

    public static boolean getShowSimpleFilters(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_show_simple_filters);
        return getBoolean(apptimizeKey);
    }

    private static String getString(@NonNull String apptimizeKey, String defaultValue) {
        return ApptimizeVar.createString(apptimizeKey, defaultValue).value();
    }

    public static boolean isTodayWidgetDisabled(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_today_widget_disabled);
        return getBoolean(apptimizeKey);
    }

    /**
     * Check Apptimize setting for showing ads.
     *
     * @param context
     * @return TRUE if ads should be displayed, FALSE otherwise.
     */
    public static boolean showAds(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_show_ads);
        return getBoolean(apptimizeKey);
    }

    public static boolean showDiscussions(@NonNull Context context) {
        final String apptimizeKey = context.getString(R.string.dynamic_var_show_discussions);
        return getBoolean(apptimizeKey);
    }
}
