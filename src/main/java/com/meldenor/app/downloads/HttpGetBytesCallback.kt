/*
 * Bridges an asynchronous HTTP call to a suspended coroutine: the body bytes resume it, while
 * transport errors, non-success codes or a missing body resume it with an exception.
 */
package com.meldenor.app.downloads

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// One-shot Callback implementation scoped to a single suspendCancellableCoroutine
// call.
public class HttpGetBytesCallback(
    private val cont: CancellableContinuation<ByteArray>,
    private val url: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (cont.isActive) cont.resumeWithException(e)
    }
    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including when an exception is thrown.
        response.use { r ->
            try {
                if (!r.isSuccessful) {
                    // Error messages keep only the URL before any query string, capped at 80
                    // characters.
                    cont.resumeWithException(IOException("HTTP ${r.code} (${url.substringBefore('?').take(80)})"))
                } else {
                    val bytes = r.body?.bytes() ?: throw IOException("Empty body (${url.substringBefore('?').take(80)})")
                    if (cont.isActive) cont.resume(bytes)
                }
            } catch (e: Throwable) {
                // The isActive checks skip resuming a continuation that was already cancelled.
                if (cont.isActive) cont.resumeWithException(e)
            }
        }
    }
}
