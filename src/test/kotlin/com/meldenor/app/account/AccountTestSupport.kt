package com.meldenor.app.account

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import backend.User
import com.meldenor.app.TestBackend
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

const val PASS = "acct-pass-1"
private var users = 0

/** A fresh user of the stub backend, so tests sharing one backend never see each other's data. */
fun newUser(tag: String): User = TestBackend.server.state.let { st ->
    synchronized(st) {
        User(st.nextUserId++, "$tag-${++users}@acct.test", "Zed $tag", PASS).also { st.users += it }
    }
}

/** A POST to the stub backend as another device would send it; returns the envelope's data. */
fun api(path: String, json: String): JsonObject {
    val request = Request.Builder().url(TestBackend.server.baseUrl + path)
        .post(json.toRequestBody("application/json".toMediaType())).build()
    OkHttpClient().newCall(request).execute().use { r ->
        return Json.parseToJsonElement(r.body!!.string()).jsonObject["data"]!!.jsonObject
    }
}

fun ComposeTestRule.waitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.scrollTo(text: String) = onNode(hasScrollAction()).performScrollToNode(hasText(text))
