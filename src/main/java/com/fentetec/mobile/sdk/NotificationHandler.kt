package com.fentetec.mobile.sdk

import android.content.Context

/**
 * Implemented by the app to act on a tapped notification or on one of its action buttons; it
 * also gives the SDK the application it runs in.
 */
interface NotificationHandler {
    /** The application, through which the SDK reaches its server; null keeps it offline. */
    val context: Context?
        get() = null

    fun handleTap(context: Context, notificationBundle: NotificationBundle)

    fun handleAction(context: Context, notificationBundle: NotificationBundle, action: NotificationAction)
}

/**
 * A notification category: the action buttons that notifications of this category show.
 */
class NotificationCategory(val id: String, val actions: List<NotificationAction>)

/**
 * One action button of a notification category.
 */
class NotificationAction(val title: String?)
