package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Starting the signed-in user's session over: after the server reset everyone's data, or to
 * reload the app.
 */
public class UserUtils {

    /**
     * The server's reset time (app.last_forced_mobile_data_reset_at) this device has carried out.
     */
    private static final String PREFS_MOBILE_DATA_RESET_AT = "mobile_data_reset_at";

    /**
     * The splash loader's argument that makes it sync even when opened from a notification.
     */
    private static final String ARGS_FORCE_SYNC = "args_force_sync";

    /**
     * Carries out a reset of the local data the server asked for (a newer
     * last_forced_mobile_data_reset_at of the app than the one carried out): the database starts
     * over from its seed, and the signed-in user is stored again so its states can be downloaded
     * once more. Without a signed-in user there is nothing to reset.
     */
    public static void restoreUserForAppReset(@NonNull Context context) {
        long resetAt = App.getInstance(context).getLastForcedMobileDataResetAt();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (resetAt <= preferences.getLong(PREFS_MOBILE_DATA_RESET_AT, 0)) {
            return;
        }
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            Debug.v("Resetting the local data for user %d", user.getId());
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
            AssetHelper.saveUser(context, user);
        }
        preferences.edit().putLong(PREFS_MOBILE_DATA_RESET_AT, resetAt).apply();
    }

    /**
     * Starts the app over from the splash screen, which loads the user, the content and the
     * purchases again, and closes the activity.
     *
     * @param forceSync whether the splash syncs even if it would not otherwise
     */
    public static void resetActivity(@NonNull Activity activity, boolean forceSync) {
        Debug.v("forceSync: %b", forceSync);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra(ARGS_FORCE_SYNC, forceSync);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
