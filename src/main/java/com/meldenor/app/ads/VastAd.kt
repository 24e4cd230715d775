package com.meldenor.app.ads

/** A single parsed VAST creative. */
data class VastAd(
    val mediaUrl: String,
    val durationMs: Long,
    val clickThrough: String?,
    val impressions: List<String>,
    val tracking: Map<String, List<String>>,    // event -> urls
    val clickTracking: List<String>,
    val errors: List<String>
)
