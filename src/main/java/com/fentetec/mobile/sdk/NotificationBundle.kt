package com.fentetec.mobile.sdk

import android.os.Bundle

/**
 * The extras of a notification intent, with typed access to the keys the SDK puts in them.
 */
class NotificationBundle(val bundle: Bundle) {

    /** The id the notification was posted with, or null when the intent does not carry one. */
    val notificationId: Int?
        get() = if (bundle.containsKey(KEY_NOTIFICATION_ID)) bundle.getInt(KEY_NOTIFICATION_ID) else null

    /** The id of the notification's category, or null. */
    val category: String?
        get() = bundle.getString(KEY_CATEGORY)

    /** Keeps the inline reply results of the tapped notification with its extras. */
    fun setRemoteInputBundle(remoteInputBundle: Bundle) {
        bundle.putBundle(KEY_REMOTE_INPUT, remoteInputBundle)
    }

    companion object {
        const val KEY_NOTIFICATION_ID = "notification_id"
        const val KEY_CATEGORY = "category"
        const val KEY_REMOTE_INPUT = "remote_input"
    }
}
