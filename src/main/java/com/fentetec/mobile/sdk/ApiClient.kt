package com.fentetec.mobile.sdk

import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response

/**
 * The SDK's client for its server, one per API key. The messages live on the app's server, so
 * requests go through the app's network client to its API address.
 */
class ApiClient private constructor(val apiKey: String?) {

    /**
     * Sends one request to [path] under the server's API address; [done] gets, on the main
     * thread, the answer's body, or null and the error when the server cannot be reached or
     * refuses.
     */
    internal fun send(method: NetworkClient.Method, path: String, body: String?, done: (String?, Error?) -> Unit) {
        val context = SdkHolder.instance().notificationHandler?.context ?: return done(null, Error("SDK not set up"))
        NetworkClient.Builder(context)
            .setUrl(NetworkClient.getApiBaseUrl(context) + "/" + path)
            .setMethod(method)
            .setBody(body)
            .setCallback(object : NetworkClient.Callback {
                override fun success(response: Response) = done(response.body ?: "", null)

                override fun failed(response: Response) = done(null, Error("HTTP ${response.code}"))
            })
            .buildAndExecute()
    }

    companion object {
        private val INSTANCES = HashMap<String?, ApiClient>()

        @JvmStatic
        @Synchronized
        fun instance(apiKey: String?): ApiClient = INSTANCES.getOrPut(apiKey) { ApiClient(apiKey) }
    }
}
