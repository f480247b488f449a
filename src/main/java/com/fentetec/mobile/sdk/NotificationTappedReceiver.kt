/*
 * Receives broadcasts for taps on notifications and their action buttons and forwards them to the
 * SDK's notification handler. onReceive wraps the intent extras in a NotificationBundle and
 * attaches any reply text, then routes by intent action. A plain tap goes straight to handleTap.
 * An action tap goes through handleActionTapped, which looks up the bundle's category in the SDK
 * config and calls handleAction for matching actions.
 */
package com.fentetec.mobile.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.core.app.RemoteInput

internal class NotificationTappedReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_TITLE = "action_title"
    }

    /**
     * Read once from SdkHolder when the receiver is constructed; if it is null, both taps and
     * actions are silently dropped.
     */
    private var notificationHandler: NotificationHandler? = SdkHolder.instance().notificationHandler

    override fun onReceive(context: Context?, intent: Intent) {
        if (context == null) return

        val notificationBundle = createNotificationBundle(intent)

        val remoteInputResults = getRemoteInputResults(intent)
        if (remoteInputResults != null) {
            notificationBundle.setRemoteInputBundle(remoteInputResults)
        }

        // Broadcasts with any other action are ignored.
        if ("com.fentetec.mobile.sdk.NOTIFICATION_TAPPED" == intent.action) {
            notificationHandler?.handleTap(context, notificationBundle)
        } else if ("com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED" == intent.action) {
            handleActionTapped(context, notificationBundle)
        }
    }

    @VisibleForTesting
    internal fun createNotificationBundle(intent: Intent): NotificationBundle {
        // An intent without extras gets an empty Bundle, so a NotificationBundle is always built.
        val intentBundle = intent.getExtras() ?: Bundle()
        return NotificationBundle(intentBundle)
    }

    @VisibleForTesting
    internal fun getRemoteInputResults(intent: Intent?): Bundle? {
        // Returns null when the intent carries no RemoteInput results, and onReceive skips
        // attaching them in that case.
        return RemoteInput.getResultsFromIntent(intent!!)
    }

    internal fun handleActionTapped(context: Context, notificationBundle: NotificationBundle) {
        // Action taps are dropped if the id, the category or the category's config entry is
        // missing.
        if (notificationBundle.notificationId == null) return

        val categoryId = notificationBundle.category ?: return
        val notificationCategory = SdkHolder.instance().config().categories.get(categoryId) ?: return

        // Every action whose title equals the ACTION_TITLE extra is handled, so two actions with
        // the same title trigger handleAction twice.
        for (action in notificationCategory.actions) {
            if (action.title == notificationBundle.bundle.getString(ACTION_TITLE))
                notificationHandler?.handleAction(context, notificationBundle, action)
        }
    }
}
