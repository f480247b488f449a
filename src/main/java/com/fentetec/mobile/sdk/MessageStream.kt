package com.fentetec.mobile.sdk

import com.fentetec.mobile.sdk.enums.ImpressionType
import com.fentetec.mobile.sdk.internal.getApiClientInstance
import com.fentetec.mobile.sdk.model.Message
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualadex.android.network.NetworkClient

/**
 * The user's in-app messages on the server: loads them and sends back what the user did with
 * them (seen, read, deleted). Handlers are called on the main thread.
 */
class MessageStream {

    private val apiClient = getApiClientInstance(null)

    /** Receives the loaded messages, or the error. */
    interface MessagesHandler {
        fun onSuccess(messages: ArrayList<Message>?)

        fun onFailure(error: Error?)
    }

    /** Told whether a message was deleted. */
    interface MessageDeletedHandler {
        fun onSuccess()

        fun onFailure(error: Error?)
    }

    /** Told whether a message was marked read. */
    interface MessageReadHandler {
        fun onSuccess()

        fun onFailure(error: Error?)
    }

    /** Loads the messages, oldest first as the server keeps them. */
    fun getMessages(handler: MessagesHandler) {
        apiClient.send(NetworkClient.Method.GET, PATH_MESSAGES, null) { body, error ->
            val messages = try {
                body?.let { JsonParser.parseString(it).asJsonArray.mapTo(ArrayList()) { json -> Message(json.asJsonObject) } }
            } catch (e: RuntimeException) {
                handler.onFailure(Error(e.message, e))
                return@send
            }
            if (messages != null) handler.onSuccess(messages) else handler.onFailure(error)
        }
    }

    /** Deletes the message on the server. */
    fun deleteMessage(message: Message, handler: MessageDeletedHandler) {
        apiClient.send(NetworkClient.Method.DELETE, "$PATH_MESSAGES/${message.messageID}", null) { body, error ->
            if (body != null) handler.onSuccess() else handler.onFailure(error)
        }
    }

    /** Records that the message was seen, the way given by [type]. */
    fun registerMessageImpression(type: ImpressionType, message: Message) {
        val impression = JsonObject()
        impression.addProperty("message_id", message.messageID)
        impression.addProperty("impression_type", type.name)
        apiClient.send(NetworkClient.Method.POST, PATH_IMPRESSIONS, impression.toString()) { _, _ -> }
    }

    /** Marks the message read, here at once and then on the server. */
    fun setMessageRead(message: Message, handler: MessageReadHandler?) {
        message.isRead = true
        apiClient.send(NetworkClient.Method.PUT, "$PATH_MESSAGES/${message.messageID}", """{"read":true}""") { body, error ->
            if (body != null) handler?.onSuccess() else handler?.onFailure(error)
        }
    }

    private companion object {
        const val PATH_MESSAGES = "messages"
        const val PATH_IMPRESSIONS = "message_impressions"
    }
}
