/*
 * Five tab values, Home through Account; their ordinals follow this declaration order.
 */
package com.meldenor.app.ui.screens.tv

public enum class TvTab {

    Home,
    Search,
    Watchlist,
    Downloads,
    Account
}
