/*
 * Routes broadcasts by their action. A transition push notification goes to TransitionHelper, a
 * finished share goes to ShareHelper, and boot completion is only logged. Intents with a null or
 * unknown action are ignored.
 */
package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.v("intent: %s", intent);
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                    Debug.v("Boot completed");
                    break;
                case "com.qualadex.cdl.transition_push_notification":
                    Debug.v("Transition push notification");
                    TransitionHelper.pushNotificationAction(context, intent);
                    break;
                case "com.qualadex.cdl.action_share":
                    Debug.v("Share action completed");
                    ShareHelper.onShareCompleted(context, intent);
                    break;
            }
        }
    }
}
