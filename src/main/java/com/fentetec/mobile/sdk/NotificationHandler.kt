package com.fentetec.mobile.sdk

import android.content.Context

/**
 * Implemented by the app to act on a tapped notification or on one of its action buttons.
 */
interface NotificationHandler {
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
