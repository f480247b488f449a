/*
 * Checks what the application does by itself: what its startup registers, and how it reacts when
 * the last running activity stops. Both tests read state from the App instance that Robolectric
 * has already created.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;

import androidx.preference.PreferenceManager;

import com.qualadex.android.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateSetsUpChannelsAnalyticsAndTransitions() {
        // Robolectric builds the manifest's application and runs its onCreate before the test, so
        // the channels and singletons checked below already exist.
        App app = (App) RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The player channel is expected at low importance and the transitions channel at default
        // importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                notificationManager.getNotificationChannel(App.NOTIFICATION_CHANNEL_ID_PLAYER).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                notificationManager.getNotificationChannel(App.NOTIFICATION_CHANNEL_ID_TRANSITIONS).getImportance());
        assertTrue(Analytics.getInstance().isFentetecInitialized());
        assertNotNull(TransitionHelper.getInstance());
    }

    @Test
    public void lastActivityStoppingResetsThePermissionCheck() {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit rather than apply, so the true value is written before the activity goes through
        // its lifecycle.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_checked_permissions", true).commit();
        // setup takes the activity through create, start and resume, and stop then leaves no
        // started activity, which the test expects to clear the flag.
        Robolectric.buildActivity(Activity.class).setup().stop();
        // The default is true, so the assertion passes only if a false value was stored, not if
        // the key were simply missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefs_checked_permissions", true));
    }
}
