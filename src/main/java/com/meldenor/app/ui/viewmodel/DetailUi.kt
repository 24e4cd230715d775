/*
 * Holds immutable series-detail screen state, combining series data, season episodes, reviews,
 * similar rows, like and watchlist flags, and subscription info.
 */
package com.meldenor.app.ui.viewmodel

import com.meldenor.app.data.api.dto.EpisodeListItemDto
import com.meldenor.app.data.api.dto.ReviewsResponse
import com.meldenor.app.data.api.dto.RowItemDto
import com.meldenor.app.data.api.dto.SeriesDetailResponse

/**
 * Defaults set loading and episodesLoading to true and planKnown to false, so the initial instance
 * reads as not yet loaded; subscriptionTier defaults to "free" until the plan is known.
 */
data class DetailUi(
    val loading: Boolean = true,
    val series: SeriesDetailResponse? = null,
    val selectedSeasonId: Int? = null,
    val episodes: List<EpisodeListItemDto> = emptyList(),
    val episodesLoading: Boolean = true,
    val episodesFailed: Boolean = false,
    val reviews: ReviewsResponse = ReviewsResponse(),
    val similar: List<RowItemDto> = emptyList(),
    val isLiked: Boolean = false,
    val isInWatchlist: Boolean = false,
    val subscriptionTier: String = "free",
    val subscriptionExpiresAt: String? = null,
    // Whether the subscription plan state has been loaded.
    val planKnown: Boolean = false,
    val toast: String? = null,
    val error: String? = null,
)
