/*
 * Downloads an image with OkHttp and decodes it into a Bitmap, suspending the caller until the
 * request finishes. awaitBitmap turns OkHttp's callback into a cancellable coroutine. Cancelling
 * the coroutine cancels the call, and a network failure resumes with its IOException.
 */
package com.fentetec.mobile.sdk.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.io.use
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Asynchronously fetches a [Bitmap] from a network [Request].
 *
 */
internal suspend fun fetchBitmap(
    client: OkHttpClient,
    request: Request
): Bitmap? {
    return client.newCall(request).awaitBitmap()
}

private suspend fun Call.awaitBitmap(): Bitmap? = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }

    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // After cancellation the continuation has already finished, so the callback must not
            // resume it again.
            if (!continuation.isCancelled) {
                continuation.resumeWithException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            response.use {
                if (!continuation.isCancelled) {
                    // Resumes with null when the body is missing or cannot be decoded, and
                    // response.use closes the response afterwards.
                    continuation.resume(response.body?.byteStream().use { BitmapFactory.decodeStream(it) })
                }
            }
        }
    })
}
