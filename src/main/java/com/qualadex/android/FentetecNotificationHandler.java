package com.qualadex.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fentetec.mobile.sdk.NotificationAction;
import com.fentetec.mobile.sdk.NotificationBundle;
import com.fentetec.mobile.sdk.NotificationHandler;

/**
 * Opens the app from a tapped message notification: the launcher (splash) screen starts with the
 * notification's extras (among them the message id, "com.fentetec.mobile.sdk.MESSAGE_ID") and
 * "args_fentetec_notification" set.
 */
public class FentetecNotificationHandler implements NotificationHandler {

    /**
     * Tells the splash screen that a message notification opened the app; the same key as
     * FentetecHelper.ARGS_FENTETEC_NOTIFICATION.
     */
    private static final String ARGS_FENTETEC_NOTIFICATION = "args_fentetec_notification";

    private final Context mContext;

    public FentetecNotificationHandler(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The application, through which the message SDK reaches the server.
     */
    @NonNull
    public Context getContext() {
        return mContext;
    }

    @Override
    public void handleTap(@NonNull Context context, @NonNull NotificationBundle notificationBundle) {
        Debug.v("notification: %s", notificationBundle.getBundle());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtras(notificationBundle.getBundle());
        intent.putExtra(ARGS_FENTETEC_NOTIFICATION, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * An action button opens the app as a tap does.
     */
    @Override
    public void handleAction(@NonNull Context context, @NonNull NotificationBundle notificationBundle, @NonNull NotificationAction action) {
        handleTap(context, notificationBundle);
    }
}
