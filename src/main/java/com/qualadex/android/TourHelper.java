package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * One-time tips ("tours"): each tour step is shown once, remembered in the default preferences.
 */
public class TourHelper {

    private static final String PREFS_TOUR = "prefs_tour_";

    /**
     * Whether the tour has not been taken yet for this resource; it counts as taken from then on.
     *
     * @param tourName   e.g. "category_onboarding"
     * @param resourceId the record the tour belongs to
     */
    public static boolean isTourEnabled(@NonNull Context context, @NonNull String tourName, int resourceId) {
        return markShown(context, PREFS_TOUR + tourName + "_" + resourceId);
    }

    /**
     * Shows a step of a tour as a tip, once.
     *
     * @param actionItem where the tip's button leads (null: the button only closes it)
     * @param anchorTag  tag of the view the tip is about (e.g. a bottom navigation item); the tip
     *                   waits until such a view is on screen
     * @param force      show it even if it was shown before
     * @param step       the step number within the tour
     */
    public static void checkForTour(@NonNull Context context, @NonNull String tourName, String title, String text,
                                    @Nullable NavigationItemAsset actionItem, @Nullable String anchorTag,
                                    boolean force, int step) {
        Activity activity = (Activity) context;
        if (anchorTag != null && activity.getWindow().getDecorView().findViewWithTag(anchorTag) == null) {
            return;
        }
        String key = PREFS_TOUR + tourName + "_step_" + step;
        if (!markShown(context, key) && !force) {
            return;
        }
        Debug.v("Showing tour %s step %d", tourName, step);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text);
        if (actionItem != null) {
            builder.setPositiveButton(actionItem.getName(), (dialog, which) -> FragmentFactory.setFragment(activity, actionItem));
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }

    /**
     * Records the key as shown; returns whether it was not shown before.
     */
    private static boolean markShown(@NonNull Context context, @NonNull String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
