@file:JvmName("RoutesKt")

package com.meldenor.app.navigation

/** Set of routes that should show the bottom navigation bar. */
val BottomNavRoutes = setOf(
    Routes.Home,
    Routes.Search,
    Routes.Watchlist,
    Routes.Downloads,
    Routes.Account,
)
