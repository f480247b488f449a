package com.qualadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fentetec.mobile.sdk.SdkHolder;
import com.qualadex.android.Debug;
import com.qualadex.android.FentetecNotificationHandler;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: events, purchases and the user's identities. The analytics service behind
 * it is not part of this program, so each call is logged and kept in the app's own preferences:
 * a count per event, the count and total of purchases, and the identities.
 */
public class Analytics {

    private static final String PREFERENCES_NAME = "analytics";
    private static final String KEY_EVENT = "event.";
    private static final String KEY_IDENTITY = "identity.";
    private static final String KEY_DIMENSION = "dimension.";
    private static final String KEY_PURCHASE_COUNT = "purchase_count";
    private static final String KEY_PURCHASE_TOTAL = "purchase_total";

    private static Analytics sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private Analytics(@NonNull Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets up the analytics and the message SDK; called once when the app starts, before
     * {@link #getInstance()}.
     */
    public static void initialize(@NonNull Context context) {
        Debug.v();
        sInstance = new Analytics(context.getApplicationContext());
        // The message SDK: the handler that opens the app from its notifications and gives the SDK
        // the application.
        SdkHolder.instance().setNotificationHandler(new FentetecNotificationHandler(context));
    }

    /**
     * The analytics set up by {@link #initialize(Context)}.
     */
    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Records an event named by a string resource.
     */
    public void trackEvent(@StringRes int eventResId) {
        trackEvent(eventResId, null);
    }

    /**
     * Records an event named by a string resource, with its properties.
     */
    public void trackEvent(@StringRes int eventResId, @Nullable HashMap<String, String> properties) {
        String event = mContext.getString(eventResId);
        Debug.v("event: %s; properties: %s", event, properties);
        mPreferences.edit().putInt(KEY_EVENT + event, mPreferences.getInt(KEY_EVENT + event, 0) + 1).apply();
    }

    /**
     * Records a purchase.
     *
     * @param priceHundredths the price paid in hundredths of the currency unit
     */
    public void trackPurchase(long priceHundredths, @Nullable HashMap<String, String> properties) {
        Debug.v("priceHundredths: %d; properties: %s", priceHundredths, properties);
        mPreferences.edit()
                .putInt(KEY_PURCHASE_COUNT, mPreferences.getInt(KEY_PURCHASE_COUNT, 0) + 1)
                .putLong(KEY_PURCHASE_TOTAL, mPreferences.getLong(KEY_PURCHASE_TOTAL, 0) + priceHundredths)
                .apply();
    }

    /**
     * Tags the user with the given identities (name to value); a later value replaces an earlier one.
     */
    public void identify(@NonNull HashMap<String, String> identities) {
        Debug.v("identities: %s", identities);
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Map.Entry<String, String> identity : identities.entrySet()) {
            editor.putString(KEY_IDENTITY + identity.getKey(), identity.getValue());
        }
        editor.apply();
    }

    /**
     * Hands the kept data to the analytics service; with no service here, it is logged.
     */
    public void syncAnalyticsData() {
        Debug.v("analytics data: %s", mPreferences.getAll());
    }

    /**
     * Whether the message SDK has been set up, i.e. has been given the app's notification handler.
     */
    public boolean isFentetecInitialized() {
        return SdkHolder.instance().getNotificationHandler() != null;
    }

    /**
     * A custom dimension that the analytics service keeps for the user, as a number; 0 when it
     * has none or it is not a number. With no service here, the user has none.
     */
    public int getLocalyticsDimensionAsInt(int index) {
        return NumberUtils.toInt(mPreferences.getString(KEY_DIMENSION + index, null), 0);
    }
}
