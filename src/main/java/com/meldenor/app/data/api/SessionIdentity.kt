package com.meldenor.app.data.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okio.ByteString.Companion.decodeBase64

object SessionIdentity {
    /** True when both tokens name the same subject and, if both carry one, the same session id. */
    fun same(before: String?, after: String?): Boolean {
        // An unreadable token on either side counts as a different identity, so a missing token
        // never matches.
        val left = identity(before) ?: return false
        val right = identity(after) ?: return false
        // A session id missing from either token is not a mismatch; only two differing ids fail.
        return left.first == right.first &&
            (left.second == null || right.second == null || left.second == right.second)
    }

    /** Reads ("sub", "sid") from a JWT payload; null when the token can't be parsed. */
    private fun identity(token: String?): Pair<String, String?>? = runCatching {
        // Tokens over 8,192 characters are rejected before any decoding.
        if (token == null || token.length > 8_192) return@runCatching null
        val parts = token.split('.')
        if (parts.size != 3) return@runCatching null
        val payload = parts[1].decodeBase64() ?: return@runCatching null
        // A non-object payload or non-primitive claim throws here, and runCatching turns that into
        // null.
        val obj = Json.parseToJsonElement(payload.utf8()).jsonObject
        val subject = obj["sub"]?.jsonPrimitive?.content ?: return@runCatching null
        val session = obj["sid"]?.jsonPrimitive?.content
        subject to session
    }.getOrNull()
}
