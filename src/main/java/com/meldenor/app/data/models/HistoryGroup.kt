/*
 * Pairs one date string with its history entries, kept in the given order.
 */
package com.meldenor.app.data.models

data class HistoryGroup(val date: String, val items: List<HistoryItem>)
