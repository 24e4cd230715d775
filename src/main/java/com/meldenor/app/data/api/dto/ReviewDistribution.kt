package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Review counts per star bucket, r1 (lowest) to r5 (highest); missing buckets count as zero.
 */
@Serializable
data class ReviewDistribution(
    val r1: Int = 0,
    val r2: Int = 0,
    val r3: Int = 0,
    val r4: Int = 0,
    val r5: Int = 0,
)
