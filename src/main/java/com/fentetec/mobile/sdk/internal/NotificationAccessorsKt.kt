package com.fentetec.mobile.sdk.internal

import android.app.NotificationChannel
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.fentetec.mobile.sdk.ApiClient
import com.fentetec.mobile.sdk.AttributeValue
import com.fentetec.mobile.sdk.NotificationConfig
import com.fentetec.mobile.sdk.model.AttributeMap

/**
 * Returns a Map of the internal attributes held by an AttributeMap.
 *
 */

internal fun AttributeMap.getInternalAttributes(): Map<String, AttributeValue<*>> {
    return this.attributes
}

/**
 * Returns the raw content intent, or null.
 *
 */

internal fun NotificationConfig.getRawContentIntent(): Intent? {
    return this.rawContentIntent
}

/**
 * Returns the extenders held by the [NotificationConfig].
 *
 */
internal fun NotificationConfig.getExtenders(): HashSet<NotificationCompat.Extender> {
    // Hands out the config's own set instance, not a new set.
    return this.extenders
}

/**
 * Returns the Default NotificationChannel to use.
 *
 * Required for API 26+.
 *
 */
@RequiresApi(Build.VERSION_CODES.O)
internal fun NotificationConfig.getInternalDefaultNotificationChannel(): NotificationChannel {
    // NotificationChannel only exists on API 26+, so callers must check the version first.
    return this.defaultNotificationChannel
}

/**
 * Wraps ApiClient.instance so internal callers obtain clients through one function.
 */
internal fun getApiClientInstance(apiKey: String?): ApiClient {
    return ApiClient.instance(apiKey)
}
