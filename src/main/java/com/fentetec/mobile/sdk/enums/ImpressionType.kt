package com.fentetec.mobile.sdk.enums

/**
 * How a message was seen; sent to the server with each impression.
 */
enum class ImpressionType {
    IMPRESSION_TYPE_IN_APP_VIEW
}
