/*
 * Checks the shared helpers that repository calls use. call unwraps an ApiEnvelope into a Result,
 * and it maps a missing payload, a server error or a network exception to an ApiException with a
 * code. httpError turns a retrofit HttpException into the same kind of exception. It reads the
 * server's JSON error object when there is one and falls back to an HTTP_<status> code otherwise.
 * Both helpers raise the shared UpdateSignal.required flag for update-required answers.
 */
package com.meldenor.app.data

import com.meldenor.app.data.api.dto.ApiEnvelope
import com.meldenor.app.data.api.dto.ApiError
import com.meldenor.app.data.repository.ApiException
import com.meldenor.app.data.repository.UpdateSignal
import com.meldenor.app.data.repository.call
import com.meldenor.app.data.repository.httpError
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** The envelope and error mapping every repository call goes through. */
class ApiHelpersTest {
    /**
     * Builds a retrofit HttpException whose error body is the given text, as an HTTP client would
     * receive it.
     */
    private fun http(code: Int, body: String) = HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun envelopeIsUnwrappedOrTurnedIntoItsError() = runBlocking {
        assertEquals("x", call { ApiEnvelope(ok = true, data = "x") }.getOrThrow())
        // A successful envelope with no data is still a failure, with the code UNKNOWN.
        val empty = call { ApiEnvelope<String>(ok = true, data = null) }.exceptionOrNull() as ApiException
        assertEquals("UNKNOWN", empty.code)
        val refused = call { ApiEnvelope<String>(ok = false, error = ApiError("DEVICE_LIMIT_REACHED", "limit")) }.exceptionOrNull() as ApiException
        assertEquals("DEVICE_LIMIT_REACHED", refused.code)
        assertEquals("limit", refused.message)
        // A thrown UnknownHostException, as when the device is offline, is caught and becomes code
        // NET rather than escaping the call.
        val offline = call<String> { throw UnknownHostException("h") }.exceptionOrNull() as ApiException
        assertEquals("NET", offline.code)
        // UpdateSignal is global, so it is reset first; the assertion after the call then shows
        // this answer alone set it.
        UpdateSignal.required.value = false
        call { ApiEnvelope<String>(ok = false, error = ApiError("APP_UPDATE_REQUIRED", "update")) }
        assertTrue(UpdateSignal.required.value)
    }

    @Test
    fun httpErrorsPreferTheServersErrorObject() {
        val e = httpError(http(403, """{"ok":false,"error":{"code":"SUBSCRIPTION_REQUIRED","message":"subscribers only"}}"""))
        assertEquals("SUBSCRIPTION_REQUIRED", e.code)
        assertEquals("subscribers only", e.message)
        // A non-JSON body has no error object to read, so the code falls back to HTTP_ plus the
        // status, here HTTP_503.
        assertEquals("HTTP_503", httpError(http(503, "<html>busy</html>")).code)
        UpdateSignal.required.value = false
        // Status 426 raises the update signal even with an empty body.
        assertEquals("HTTP_426", httpError(http(426, "")).code)
        assertTrue(UpdateSignal.required.value)
    }
}
