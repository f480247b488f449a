package com.fentetec.mobile.sdk

/**
 * One typed attribute value of a message.
 */
class AttributeValue<T>(val value: T)
