package com.qualadex.android;
// PROVISIONAL: to be completed by the helpers work

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The signed-in user of the app.
 */
public class UserHelper {

    /**
     * The id of the active user, or 0 when no user is signed in.
     */
    public static int getActiveUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("active_user_id", 0);
    }
}
