// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: /api/support/* (chat with support). Every user has one thread (thread_id == user_id); agents
// (users with is_agent = true in seed.json) see every thread, answer, and broadcast. Message ids grow
// globally. Reading a thread marks the other side's messages read. No push is sent (FCM is not rebuilt).
package backend

fun Call.messageJson(m: SupportMessage) = obj("id" to m.id, "sender" to m.sender, "body" to m.body, "image_url" to m.imageUrl,
    "broadcast" to m.broadcast, "created_at" to m.createdAt, "thread_id" to m.userId)

fun Call.supportUser(u: User) = obj("id" to u.id, "name" to u.name, "email" to u.email, "avatar_letter" to avatarLetter(u),
    "avatar_url" to u.avatarUrl, "subscriber" to state.isSubscriber(u, backend.now()))

/** The thread an agent (user_id given) or a user (own thread) works on; a user may only name themself. */
private fun Call.threadOwner(requested: Int?): User = when {
    requested == null || requested == user.id -> user
    !user.isAgent -> fail(403, "NOT_AGENT", "Only support agents can open other threads.")
    else -> state.user(requested) ?: fail(404, "NOT_FOUND", "No such user.")
}

internal fun StubBackend.supportRoutes() {
    route("POST", "/api/support/send.php") {
        val body = str("body")?.trim()?.takeIf { it.isNotEmpty() }
        val image = str("image_url")?.trim()?.takeIf { it.isNotEmpty() }
        if (body == null && image == null) fail(422, "VALIDATION", "Write a message or attach an image.")
        if ((body?.length ?: 0) > 4000) fail(422, "VALIDATION", "The message is too long.")
        val owner = threadOwner(int("user_id"))
        val fromSupport = owner.id != user.id
        val m = SupportMessage(state.nextMessageId++, owner.id, if (fromSupport) "support" else "user", user.id, body, image,
            readByUser = !fromSupport, readByAgent = fromSupport, createdAt = fmt(now()))
        state.supportMessages += m
        obj("message" to messageJson(m))
    }

    route("GET", "/api/support/thread.php") {
        val owner = threadOwner(q("user_id")?.toIntOrNull())
        val after = q("after_id")?.toIntOrNull() ?: 0
        val all = state.supportMessages.filter { it.userId == owner.id }.sortedBy { it.id }
        if (owner.id == user.id) all.filter { it.sender == "support" }.forEach { it.readByUser = true }
        else all.filter { it.sender != "support" }.forEach { it.readByAgent = true }
        obj("thread_id" to owner.id, "user_id" to owner.id, "is_agent" to user.isAgent, "user" to supportUser(owner),
            "messages" to all.filter { it.id > after }.map { messageJson(it) })
    }

    route("GET", "/api/support/unread.php") {
        val n = if (user.isAgent) state.supportMessages.count { it.sender != "support" && !it.readByAgent && it.userId != user.id }
        else state.supportMessages.count { it.userId == user.id && it.sender == "support" && !it.readByUser }
        obj("unread" to n, "is_agent" to user.isAgent)
    }

    route("GET", "/api/support/threads.php") {
        if (!user.isAgent) fail(403, "NOT_AGENT", "Only support agents can see the inbox.")
        val q = q("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val threads = state.supportMessages.groupBy { it.userId }.mapNotNull { (uid, msgs) ->
            val u = state.user(uid) ?: return@mapNotNull null
            if (q != null && listOf(u.name, u.email).none { q in it.lowercase() } && msgs.none { q in (it.body ?: "").lowercase() })
                return@mapNotNull null
            val last = msgs.maxBy { it.id }
            obj("thread_id" to uid, "user_id" to uid, "name" to u.name, "email" to u.email, "avatar_letter" to avatarLetter(u),
                "avatar_url" to u.avatarUrl, "subscriber" to state.isSubscriber(u, now()),
                "last_message" to (last.body ?: if (last.imageUrl != null) "[image]" else ""), "last_at" to last.createdAt,
                "unread" to msgs.count { it.sender != "support" && !it.readByAgent }, "last_id" to last.id)
        }.sortedByDescending { (it["last_id"].toString()).toInt() }
        obj("threads" to threads, "unread_total" to threads.sumOf { it["unread"].toString().toInt() })
    }

    route("POST", "/api/support/broadcast.php") {
        if (!user.isAgent) fail(403, "NOT_AGENT", "Only support agents can broadcast.")
        val body = str("body")?.trim()?.takeIf { it.isNotEmpty() }
        val image = str("image_url")?.trim()?.takeIf { it.isNotEmpty() }
        if (body == null && image == null) fail(422, "VALIDATION", "Write a message or attach an image.")
        val scope = str("scope")?.trim()?.takeIf { it.isNotEmpty() } ?: "all"
        if (scope !in listOf("all", "subscribers", "free")) fail(422, "VALIDATION", "scope must be all, subscribers or free.")
        val targets = state.users.filter { !it.isAgent && it.verified }
            .filter { scope == "all" || state.isSubscriber(it, now()) == (scope == "subscribers") }
        val at = fmt(now())
        targets.forEach {
            state.supportMessages += SupportMessage(state.nextMessageId++, it.id, "support", user.id, body, image, broadcast = true,
                readByAgent = true, createdAt = at)
        }
        obj("sent" to targets.size, "scope" to scope)
    }

    route("POST", "/api/support/upload.php") {
        val url = "${base}uploads/${storeUpload(this, "support").name}"
        obj("path" to url, "url" to url)
    }
}
