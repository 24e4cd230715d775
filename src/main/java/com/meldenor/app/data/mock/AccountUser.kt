/*
 * Immutable value holding one account's display strings and three integer counts.
 */
package com.meldenor.app.data.mock

data class AccountUser(
    val name: String,
    val email: String,
    val avatarLetter: String,
    val subscriptionLabel: String,
    val hoursWatched: Int,
    val seriesCount: Int,
    val watchlistCount: Int,
)
