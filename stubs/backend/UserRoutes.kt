// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: /api/user/* (profile, history, likes, watchlist, payment, notifications, push tokens, avatar,
// devices). Billing is a stand-in: payment.php POST records a "pending" request and nothing here (no
// endpoint, no method) ever approves it or makes a user a subscriber; a test does that by changing the
// User object. Push tokens are only stored; nothing is delivered through Firebase.
package backend

import java.time.Duration
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonObject

fun Call.stats(): JsonObject {
    val mine = state.history.filter { it.userId == user.id }
    val weekAgo = fmt(backend.now().minus(Duration.ofDays(7)))
    return obj("hours_watched" to mine.sumOf { if (it.completed) it.durationSeconds else it.progressSeconds } / 3600,
        "series_count" to mine.mapNotNull { state.episode(it.episodeId)?.first?.id }.distinct().size,
        "watchlist_count" to (state.watchlist[user.id]?.size ?: 0),
        "history_week" to mine.count { it.updatedAt >= weekAgo },
        "unread_notifications" to myNotifications().count { user.id !in it.readBy })
}

fun Call.myNotifications() = state.notifications.filter { it.userId == null || it.userId == user.id }.sortedByDescending { it.id }

fun Call.paymentInfo() = snakeJson.encodeToJsonElement(PaymentInfo.serializer(), state.paymentInfo)

private fun Call.watchSub(t: Title): String {
    val eps = t.seasons.sumOf { it.episodes.size }
    return listOfNotNull(t.year?.toString(), if (t.type == "movie") "Movie" else "$eps episodes").joinToString(" · ")
}

internal fun StubBackend.userRoutes() {
    route("GET", "/api/user/me.php") {
        val sub = state.isSubscriber(user, now())
        val until = user.subscriptionExpiresAt?.take(10)
        val label = when {
            sub -> "${user.subscriptionTier.replaceFirstChar { it.uppercase() }} · until $until"
            user.subscriptionTier != "free" && until != null -> "Free (subscription ended $until)"
            else -> "Free"
        }
        JsonObject(userJson(user) + obj("subscription_label" to label, "is_trial" to false, "stats" to stats(),
            "continue_watching" to continueWatching().take(20).map { (h, tse) ->
                val (t, s, e) = tse
                obj("episode_id" to e.id, "series_id" to t.id, "series_title" to t.titleAr, "episode_label" to episodeLabel(t, s, e),
                    "poster_url" to poster(t), "thumbnail_url" to thumb(e), "progress" to frac(h.progressSeconds, h.durationSeconds),
                    "progress_seconds" to h.progressSeconds, "duration_seconds" to h.durationSeconds)
            },
            "devices" to activeSessions(user.id).sortedByDescending { it.lastSeen }.map { s ->
                val idle = Duration.between(s.lastSeen, now()).seconds
                obj("id" to s.id, "name" to s.deviceName, "location" to "Local network",
                    "time" to if (s.id == session?.id) "This device" else if (idle < 300) "Active now" else "Last seen ${relative(s.lastSeen, now())}",
                    "icon" to if (s.kind == "tv") "tvPlus" else "phone", "current" to (s.id == session?.id))
            }))
    }

    route("GET", "/api/user/history.php") {
        val today = now().atZone(ZoneOffset.UTC).toLocalDate()
        val mine = state.history.filter { it.userId == user.id }.sortedByDescending { it.updatedAt }
            .mapNotNull { h -> state.episode(h.episodeId)?.let { h to it } }
        obj("groups" to mine.groupBy { it.first.updatedAt.take(10) }.map { (day, list) ->
            val label = when (day) { today.toString() -> "Today"; today.minusDays(1).toString() -> "Yesterday"; else -> day }
            obj("date" to label, "day" to day, "items" to list.map { (h, tse) ->
                val (t, s, e) = tse
                obj("episode_id" to e.id, "series_id" to t.id, "series_title" to t.titleAr, "episode_label" to episodeLabel(t, s, e),
                    "time" to h.updatedAt.substring(11, 16), "poster_url" to poster(t), "thumbnail_url" to thumb(e),
                    "progress" to frac(h.progressSeconds, h.durationSeconds), "progress_seconds" to h.progressSeconds,
                    "duration_seconds" to h.durationSeconds, "completed" to h.completed)
            })
        })
    }

    route("POST", "/api/user/history.php") {
        val (_, _, e) = state.episode(needInt("episode_id")) ?: fail(404, "NOT_FOUND", "This episode does not exist.")
        val progress = needInt("progress_seconds")
        if (progress < 0) fail(422, "VALIDATION", "progress_seconds must not be negative.")
        val duration = int("duration_seconds")?.takeIf { it > 0 } ?: (e.durationMinutes * 60)
        val h = state.history.firstOrNull { it.userId == user.id && it.episodeId == e.id }
            ?: HistoryEntry(user.id, e.id, 0).also { state.history += it }
        h.progressSeconds = progress.coerceAtMost(duration); h.durationSeconds = duration
        h.completed = bool("completed"); h.updatedAt = fmt(now())
        obj("message" to "Progress saved.")
    }

    fun Call.likeReply(id: Int) = obj("series_id" to id, "liked" to (state.likes[user.id]?.contains(id) == true),
        "likes" to state.likes.values.count { id in it })
    route("GET", "/api/user/likes.php") { likeReply(qInt("series_id")) }
    route("POST", "/api/user/likes.php") {
        val t = state.existingTitle(needInt("series_id"))
        state.likes.getOrPut(user.id) { linkedSetOf() } += t.id
        likeReply(t.id)
    }
    route("DELETE", "/api/user/likes.php") {
        val id = qInt("series_id")
        state.likes[user.id]?.remove(id)
        likeReply(id)
    }

    route("GET", "/api/user/watchlist.php") {
        obj("items" to (state.watchlist[user.id] ?: emptyList()).reversed().mapNotNull(state::title).map { t ->
            obj("series_id" to t.id, "title" to t.titleAr, "title_en" to t.titleEn, "poster_url" to poster(t), "year" to t.year,
                "sub" to watchSub(t), "is_movie" to (t.type == "movie"))
        })
    }
    route("POST", "/api/user/watchlist.php") {
        val t = state.existingTitle(needInt("series_id"))
        val list = state.watchlist.getOrPut(user.id) { mutableListOf() }
        if (t.id !in list) list += t.id
        obj("message" to "Added to your list.", "in_watchlist" to true)
    }
    route("DELETE", "/api/user/watchlist.php") {
        state.watchlist[user.id]?.remove(qInt("series_id"))
        obj("message" to "Removed from your list.", "in_watchlist" to false)
    }

    route("GET", "/api/user/payment.php") {
        val last = state.paymentRequests.filter { it.userId == user.id }.maxByOrNull { it.id }
        obj("has_pending" to (last?.status == "pending"), "latest_status" to last?.status, "billing" to last?.billing,
            "method" to last?.method, "amount_usd" to last?.amountUsd, "request_id" to last?.id, "created_at" to last?.createdAt,
            "payment_info" to paymentInfo(), "subscribed" to state.isSubscriber(user, now()))
    }
    route("POST", "/api/user/payment.php") {
        val billing = need("billing").lowercase()
        val amount = when (billing) {
            "monthly" -> state.paymentInfo.monthlyUsd
            "yearly" -> state.paymentInfo.yearlyUsd
            else -> fail(422, "VALIDATION", "billing must be monthly or yearly.")
        }
        val method = str("method")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: "whatsapp"
        if (!method.matches(Regex("[a-z0-9_]{1,32}"))) fail(422, "VALIDATION", "Unknown payment method.")
        state.paymentRequests.filter { it.userId == user.id && it.status == "pending" }.forEach { it.status = "replaced" }
        val r = PaymentRequest(state.nextPaymentId++, user.id, billing, method, amount, "pending", fmt(now()))
        state.paymentRequests += r
        obj("request_id" to r.id, "status" to r.status, "billing" to billing, "method" to method, "amount_usd" to amount,
            "message" to "Request recorded. Send the payment and support will activate your plan.", "payment_info" to paymentInfo())
    }

    route("GET", "/api/user/notifications.php") {
        val list = myNotifications()
        obj("items" to list.map { n ->
            obj("id" to n.id, "title" to n.title, "body" to n.body, "kind" to n.kind, "is_read" to (user.id in n.readBy),
                "series_id" to n.seriesId, "poster_url" to state.title(n.seriesId)?.let { poster(it) }, "created_at" to n.createdAt,
                "pushed" to n.pushed)
        }, "count" to list.size, "unread_count" to list.count { user.id !in it.readBy })
    }
    route("POST", "/api/user/notifications.php") {
        val marked = myNotifications().count { it.readBy.add(user.id) }
        obj("message" to "All notifications marked as read.", "marked" to marked)
    }

    route("POST", "/api/user/push_token.php") {
        val token = need("token")
        val t = state.pushTokens.firstOrNull { it.token == token }
            ?: PushToken(user.id, token, "android", "").also { state.pushTokens += it }
        t.userId = user.id; t.platform = str("platform") ?: "android"; t.updatedAt = fmt(now())
        obj("message" to "Push token saved.")
    }
    route("DELETE", "/api/user/push_token.php") {
        val token = need("token")
        val removed = state.pushTokens.removeIf { it.token == token && it.userId == user.id }
        obj("message" to if (removed) "Push token removed." else "Push token was not registered.")
    }

    route("POST", "/api/user/avatar.php") {
        val up = storeUpload(this, "avatar")
        state.avatars[user.id] = up
        user.avatarUrl = "${base}uploads/${up.name}"
        obj("avatar_url" to user.avatarUrl)
    }

    route("DELETE", "/api/user/devices.php") {
        val id = qInt("session_id")
        val s = state.sessions.firstOrNull { it.id == id && it.userId == user.id && !it.revoked }
            ?: fail(404, "NOT_FOUND", "This device is not signed in.")
        s.revoked = true
        obj("message" to "Signed out of ${s.deviceName}.")
    }
}
