package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

/**
 * Review summary of a series. avg is on the 0 to 10 scale of the ratings. Every field has a
 * default, so a missing or empty "aggregate" reads as no reviews.
 */
@Serializable
data class ReviewAggregate(
    val avg: Double = 0.0,
    val total: Int = 0,
    val distribution: ReviewDistribution = ReviewDistribution(),
)
