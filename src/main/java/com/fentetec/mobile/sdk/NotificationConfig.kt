package com.fentetec.mobile.sdk

import android.app.NotificationChannel
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * How the SDK builds the notifications it posts: the intent a tap opens, the extenders applied to
 * each builder and the channel used on API 26+.
 */
class NotificationConfig(
    internal val rawContentIntent: Intent?,
    internal val extenders: HashSet<NotificationCompat.Extender>,
    internal val defaultNotificationChannel: NotificationChannel
)
