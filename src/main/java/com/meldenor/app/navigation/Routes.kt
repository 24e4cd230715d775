package com.meldenor.app.navigation

import java.net.URLEncoder

object Routes {
    const val Welcome = "welcome"
    const val Login = "login"
    const val TvLogin = "tv_login"
    const val Signup = "signup"
    const val Otp = "otp?email={email}"
    const val ForgotPassword = "forgot?email={email}"
    const val Home = "home"
    const val Profiles = "profiles"
    const val Search = "search"
    const val Watchlist = "watchlist"
    const val Downloads = "downloads"
    const val Account = "account"
    const val History = "history"
    const val Notifications = "notifications"
    const val Detail = "detail/{id}"
    const val Plans = "plans"
    const val Person = "person?name={name}"
    const val RowAll = "row/{row_id}?title={title}"
    const val Support = "support?user_id={user_id}&name={name}"
    const val SupportInbox = "support_inbox"
    const val Player = "player/{episodeId}?startMs={startMs}&engine={engine}"

    fun detail(id: Int) = "detail/$id"
    fun player(episodeId: Int, startMs: Long = 0, engine: String = "exo"): String {
        // startMs is only added when there is a position to resume from.
        val qs = buildList {
            // Zero or negative positions are left out so playback starts from the beginning. For
            // example, player(12) gives "player/12?engine=exo" and player(12, 5000) gives
            // "player/12?startMs=5000&engine=exo".
            if (startMs > 0L) add("startMs=$startMs")
            add("engine=$engine")
        }.joinToString("&")
        return "player/$episodeId" + if (qs.isEmpty()) "" else "?$qs"
    }
    /**
     * Form encoding turns "a b@x" into "a+b%40x", which keeps '&', '?' and '/' in user text from
     * splitting the route.
     */
    fun otp(email: String) = "otp?email=${URLEncoder.encode(email, "UTF-8")}"
    fun forgot(email: String) = "forgot?email=${URLEncoder.encode(email, "UTF-8")}"
    // Navigation reads query values without turning '+' back into a space, so the spaces of a
    // name or a title go as %20.
    fun person(name: String) = "person?name=${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
    fun rowAll(rowId: Int, title: String) = "row/$rowId?title=${URLEncoder.encode(title, "UTF-8").replace("+", "%20")}"
    /**
     * The defaults still fill both query slots, giving "support?user_id=0&name=".
     */
    fun support(userId: Int = 0, name: String = "") =
        "support?user_id=$userId&name=${URLEncoder.encode(name, "UTF-8").replace("+", "%20")}"
}

/** Set of routes that should show the bottom navigation bar. */
val BottomNavRoutes = setOf(
    Routes.Home,
    Routes.Search,
    Routes.Watchlist,
    Routes.Downloads,
    Routes.Account,
)
