package com.meldenor.app.ui.components

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * A paid tier counts while its expiry lies ahead; no expiry means it does not lapse. "free", a
 * blank tier, or an expiry that cannot be read count as not subscribed.
 */
fun isSubscribed(tier: String?, expiresAt: String?): Boolean {
    if (tier.isNullOrBlank() || tier.equals("free", ignoreCase = true)) return false
    val raw = expiresAt?.trim()?.takeIf { it.isNotEmpty() } ?: return true
    val iso = raw.replace(' ', 'T')
    val expiry = runCatching { OffsetDateTime.parse(iso).toInstant() }
        .recoverCatching { LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC) }
        .getOrNull() ?: return false
    return expiry.isAfter(java.time.Instant.now())
}
