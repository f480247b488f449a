package com.fentetec.mobile.sdk

/**
 * The SDK's client for its server, one per API key.
 */
class ApiClient private constructor(val apiKey: String?) {

    companion object {
        private val INSTANCES = HashMap<String?, ApiClient>()

        @JvmStatic
        @Synchronized
        fun instance(apiKey: String?): ApiClient = INSTANCES.getOrPut(apiKey) { ApiClient(apiKey) }
    }
}
