/*
 * Holds the app's process-wide setup. onCreate creates the notification channels, initializes
 * analytics, transitions, ads and PurchaseOrderHelper, and registers this object both as a process
 * lifecycle observer and as an activity lifecycle callback. The activity callbacks count started
 * activities. When the last started activity stops, the stored permissions-checked flag is reset
 * and a user sync is queued.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AdsLoader;
import com.qualadex.android.sync.SyncUserService;

/**
 * Main application instance used to maintain global state.
 */
public class App extends MultiDexApplication implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Channel ids used to create the notification channels in onCreate; notifications posted
     * elsewhere need the same ids.
     */
    public static final String NOTIFICATION_CHANNEL_ID_PLAYER = "hlt_notification_channel_player";
    public static final String NOTIFICATION_CHANNEL_ID_TRANSITIONS = "hlt_notification_channel_transitions";

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it holds the
     * number of started activities. Reaching zero is what triggers the user sync.
     */
    private int activityCount = 0;

    private void setStrictMode() {
        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectAll()
                        .penaltyLog()
                        .build()
        );

        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build()
        );
    }

    /**
     * Required by ActivityLifecycleCallbacks. Only the start and stop callbacks do any work.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Debug.v();
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Debug.v();
        // The sync is tied to the moment the count drops to zero, not to every stop, so stopping
        // one of several activities does nothing.
        activityCount--;
        if (activityCount == 0) {
            Debug.v("Starting user sync.");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Clearing "prefs_checked_permissions" makes the code that reads it treat permissions
            // as unchecked the next time it runs.
            sharedPreferences.edit().putBoolean("prefs_checked_permissions", false).apply();
            // The application context is used because the activity that triggered this callback
            // has just stopped.
            SyncUserService.enqueueWork(getApplicationContext());
        }
    }

    /**
     * Process lifecycle callbacks only log here; the sync work is driven by activityCount.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        Debug.v("App is in Background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        Debug.v("App is in Foreground");
    }

    /**
     * Setup order within onCreate: notification channels first, then analytics and transitions,
     * then ads, then PurchaseOrderHelper, and the lifecycle registrations last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();

        // Create notification channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26. Recreating a channel that already
            // exists does not create a duplicate, so this can run on every launch.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel playerNotificationChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID_PLAYER,
                        getString(R.string.notification_channel_player),
                        NotificationManager.IMPORTANCE_LOW
                );
                notificationManager.createNotificationChannel(playerNotificationChannel);
                NotificationChannel transitionsNotificationChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID_TRANSITIONS,
                        getString(R.string.notification_channel_transitions),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationManager.createNotificationChannel(transitionsNotificationChannel);
            }
        }

        Analytics.initialize(this);
        TransitionHelper.initialize(this);

        // The Mobile Ads SDK is initialized only when AdsLoader reports the app is set up for ads.
        // The completion listener does nothing.
        if (AdsLoader.isAppSetup(this)) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }

        // Manually initialize the PurchaseOrderHelper instance.
        PurchaseOrderHelper.getInstance(this);

        // Observe the process lifecycle for app foreground/background callbacks.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Register activity lifecycle listener to trigger a user sync once the last activity stops.
        registerActivityLifecycleCallbacks(this);
    }
}
