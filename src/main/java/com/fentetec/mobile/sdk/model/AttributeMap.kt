package com.fentetec.mobile.sdk.model

import com.fentetec.mobile.sdk.AttributeValue

/**
 * The attributes of a message by name.
 */
class AttributeMap(internal val attributes: Map<String, AttributeValue<*>>) {

    /** The value of the named attribute, or null when the message has none. */
    operator fun get(name: String): Any? = attributes[name]?.value
}
