/*
 * Sends real broadcasts to the app's manifest receiver and checks three actions in order: boot, a
 * transition notification tap and a share chooser result. Each send idles the main looper, so the
 * receiver has run before the assertions read the started activities and the shared preferences.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.qualadex.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The manifest's receiver for boot, transition notification taps and share results.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void eachActionDoesItsJob() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot must open no activity, which also leaves the started-activity queue empty for the
        // next check.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // A tapped transition notification records its event time and opens the app.
        send(new Intent(mApp, AppReceiver.class).setAction("com.qualadex.cdl.transition_push_notification")
                .putExtra("key", "transitions_key_push_notification_1_user_5").putExtra("event", 1234L).putExtra("open", true));
        assertEquals(1234L, PreferenceManager.getDefaultSharedPreferences(mApp).getLong("transitions_key_push_notification_1_user_5", 0));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, and
        // CLEAR_TASK leaves the splash screen alone in that task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());

        // The chooser's result is tracked with the chosen app.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("source", "refer_message");
        send(new Intent(mApp, AppReceiver.class).setAction(ShareHelper.ACTION_SHARE)
                .putExtra("key_analytics_properties", properties)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "com.example.mail.Compose")));
        // The counter defaults to 0, so 1 means this share was tracked exactly once.
        assertEquals(1, mApp.getSharedPreferences("analytics", 0).getInt("event.shared_asset", 0));
    }

    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so without idling the receiver would
        // not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
