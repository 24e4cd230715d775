/*
 * Pairs reviews with their aggregate; absent keys fall back to an empty list and a default
 * ReviewAggregate.
 */
package com.meldenor.app.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReviewsResponse(
    val reviews: List<ReviewDto> = emptyList(),
    val aggregate: ReviewAggregate = ReviewAggregate()
)
