package com.fentetec.mobile.sdk.model

import com.fentetec.mobile.sdk.AttributeValue
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Date

/**
 * One in-app message of the message stream, as the server sends it: e.g. {"id": 3, "type":
 * "text_message", "title": "...", "text": "...", "created_at": <epoch ms>, "media_url": "...",
 * "content_url": "...", "attributes": {"important": "true"}, "read": false}.
 */
class Message internal constructor(json: JsonObject) {

    val messageID: String = json.get("id").asString
    val type: String? = json.string("type")
    val title: String? = json.string("title")
    val text: String? = json.string("text")
    val mediaURL: String? = json.string("media_url")
    val contentURL: String? = json.string("content_url")
    val createdAt: Date = Date(json.get("created_at")?.takeUnless { it.isJsonNull }?.asLong ?: 0L)
    val attributes: AttributeMap = AttributeMap(
        json.getAsJsonObject("attributes")?.entrySet()?.associate { it.key to AttributeValue<Any?>(it.value.asString) } ?: emptyMap()
    )
    var isRead: Boolean = json.get("read")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
        internal set

    override fun toString(): String = "Message{id=$messageID, type=$type, title=$title, read=$isRead}"
}

private fun JsonObject.string(name: String): String? = get(name)?.takeUnless(JsonElement::isJsonNull)?.asString
