package com.fentetec.mobile.sdk

/**
 * Process-wide state of the message SDK: its configuration and the handler that the app gives
 * for notification taps.
 */
class SdkHolder private constructor() {

    /** Receives notification taps and action taps; null drops them. */
    var notificationHandler: NotificationHandler? = null

    private val config = SdkConfig()

    fun config(): SdkConfig = config

    companion object {
        private val INSTANCE = SdkHolder()

        @JvmStatic
        fun instance(): SdkHolder = INSTANCE
    }
}

/**
 * The SDK's configuration: the notification categories by id, each with its action buttons.
 */
class SdkConfig {
    val categories: MutableMap<String, NotificationCategory> = HashMap()
}
