/*
 * Resolves a VAST ad tag into a VastAd by fetching XML over HTTP, following wrapper documents to
 * an InLine ad, and choosing one progressive media file from it. Each fetched document goes
 * through parse(), which returns one Parsed variant; load() merges the tracking Part of every
 * wrapper and of the inline into one Accumulated, so the returned ad carries URLs from the whole
 * chain. When a step fails, load() fires the error URLs gathered so far through ping() with an
 * ERRORCODE macro and returns null. fetch() and ping() share one lazily built OkHttpClient, and
 * pings run on a detached IO scope so callers do not wait for them.
 */
package com.meldenor.app.ads

import java.io.StringReader
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Minimal VAST client:
 *   tag URL -> (wrapper chain) -> InLine -> media file + DURATION + tracking.
 *
 * Scope is deliberately a subset: no companions, no VPAID, no ad pods.
 * Anything missing/unsupported returns null.
 */
object Vast {

    /**
     * Built on the first fetch or ping. followRedirects covers plain HTTP redirects, which are
     * separate from VAST wrapper hops and do not count toward MAX_WRAPPERS.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)   // short ceilings so a stalled ad chain
            .readTimeout(6, TimeUnit.SECONDS)      // fails fast and load() returns null.
            .callTimeout(8, TimeUnit.SECONDS)
            .followRedirects(true)
            .build()
    }
    /**
     * A SupervisorJob keeps one failed ping coroutine from cancelling the others. Nothing here
     * cancels this scope, so pings can outlive the caller of load().
     */
    private val pings = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Resolve a VAST tag to a playable ad, or null on any failure. */
    suspend fun load(tagUrl: String, userAgent: String?): VastAd? = withContext(Dispatchers.IO) {
        // Error URLs are pinged with whatever has been added by the time of a failure. For
        // example, if hop 3 fails, the error URLs of hops 1 and 2 are notified, but those of hop 3
        // are not.
        val tracking = Accumulated()
        var url = expand(tagUrl)
        // Allows MAX_WRAPPERS + 1 = 5 fetches: up to four wrappers and then the inline. If the
        // fifth document is still a wrapper, the loop ends and execution falls through to the
        // wrapper-limit ping.
        repeat(MAX_WRAPPERS + 1) {
            val body = fetch(url, userAgent) ?: run {
                ping(tracking.errors, userAgent, mapOf("ERRORCODE" to "301")) // wrapper timeout
                return@withContext null
            }
            // parse() throws on malformed XML, and runCatching turns any such exception into the
            // parse-error path.
            val doc = runCatching { parse(body) }.getOrElse {
                ping(tracking.errors, userAgent, mapOf("ERRORCODE" to "100")) // XML parse error
                return@withContext null
            }
            when (doc) {
                is Parsed.Empty -> {
                    // Root-level Error URLs belong to no Ad, so they are pinged only in this case
                    // and are never stored in tracking.
                    ping(tracking.errors + doc.errors, userAgent, mapOf("ERRORCODE" to "303")) // no ad
                    return@withContext null
                }
                is Parsed.Wrapper -> {
                    // The wrapper's tracking is added before its next URL is followed, so a later
                    // failure still reaches this wrapper's error URLs.
                    tracking.add(doc.part)
                    url = expand(doc.next)
                }
                is Parsed.InLine -> {
                    tracking.add(doc.part)
                    // Only the inline document's media is considered; wrappers contribute tracking
                    // but no media files.
                    val media = pickMedia(doc.media) ?: run {
                        ping(tracking.errors, userAgent, mapOf("ERRORCODE" to "403")) // media not supported
                        return@withContext null
                    }
                    return@withContext VastAd(
                        media.url,
                        doc.durationMs,
                        doc.clickThrough,
                        tracking.impressions,
                        tracking.tracking,
                        tracking.clickTracking,
                        tracking.errors,
                    )
                }
            }
        }
        // Reached only when every iteration produced a Wrapper.
        ping(tracking.errors, userAgent, mapOf("ERRORCODE" to "302")) // wrapper limit
        null
    }

    /** Fire-and-forget GET of a tracking list. Safe to call on the main thread. */
    fun ping(urls: List<String>, userAgent: String?, macros: Map<String, String> = emptyMap()) {
        if (urls.isEmpty()) return
        pings.launch {
            for (raw in urls) {
                // expand() is called once per URL, so each ping gets a fresh cache-buster value. A
                // URL that does not start with "http" after expansion is skipped. runCatching
                // wraps each request separately, so one failing URL does not stop the rest.
                val u = expand(raw, macros)
                if (!u.startsWith("http")) continue
                runCatching {
                    val req = Request.Builder().url(u).apply {
                        if (!userAgent.isNullOrBlank()) header("User-Agent", userAgent)
                    }.build()
                    // The response is closed without reading its body, because only the request
                    // itself matters.
                    client.newCall(req).execute().close()
                }
            }
        }
    }

    /**
     * Returns the response body, or null for a non-http URL, a non-2xx status, a missing body, or
     * any exception, including the client timeouts. load() treats every null the same way.
     */
    private fun fetch(url: String, userAgent: String?): String? {
        if (!url.startsWith("http")) return null
        return runCatching {
            val req = Request.Builder().url(url).apply {
                if (!userAgent.isNullOrBlank()) header("User-Agent", userAgent)
                header("Accept", "application/xml,text/xml,*/*")
            }.build()
            // use() closes the response even when the non-success branch returns early.
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@runCatching null
                resp.body?.string()
            }
        }.getOrNull()
    }

    // ---- parsing ----

    internal fun parse(xml: String): Parsed {
        val factory = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = false
            isExpandEntityReferences = false
            // Untrusted XML: refuse DTDs/external entities (XXE hardening).
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            // Each setFeature call is wrapped because a parser implementation can throw for a
            // feature it does not support. That failure is ignored, and parsing continues without
            // that feature.
            runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
        }
        // Trimming removes leading whitespace, which would otherwise place an XML declaration
        // somewhere other than the very start of the input and make parsing fail.
        val doc = factory.newDocumentBuilder()
            .parse(InputSource(StringReader(xml.trim())))
        val root = doc.documentElement
        // Collected before the Ad loop so that the Empty result can carry them.
        val docErrors = root.directChildren("Error").map { it.text() }.filter { it.isNotBlank() }

        // The first Ad that is a usable wrapper or inline ad wins.
        for (ad in root.directChildren("Ad")) {
            // A Wrapper with a blank or missing VASTAdTagURI is ignored, and the same Ad is then
            // checked for an InLine.
            ad.directChildren("Wrapper").firstOrNull()?.let { w ->
                val next = w.directChildren("VASTAdTagURI").firstOrNull()?.text().orEmpty()
                if (next.isNotBlank()) return Parsed.Wrapper(next, w.part())
            }
            val inline = ad.directChildren("InLine").firstOrNull() ?: continue

            // elements() searches all descendants, so a Linear nested under Creatives/Creative is
            // found. An InLine with no Linear moves on to the next Ad.
            val linear = inline.elements("Linear").firstOrNull() ?: continue
            // A MediaFile with blank text is dropped. Absent attributes read as empty strings, so
            // a missing or non-numeric width or height becomes 0, and bitrate falls back to
            // maxBitrate and then to 0.
            val files = linear.elements("MediaFile").mapNotNull { e ->
                val url = e.text()
                if (url.isBlank()) null else MediaFile(
                    url = url,
                    type = e.getAttribute("type").lowercase(),
                    width = e.getAttribute("width").toIntOrNull() ?: 0,
                    height = e.getAttribute("height").toIntOrNull() ?: 0,
                    bitrate = e.getAttribute("bitrate").toIntOrNull() ?: e.getAttribute("maxBitrate").toIntOrNull() ?: 0,
                    delivery = e.getAttribute("delivery").lowercase(),
                    apiFramework = e.getAttribute("apiFramework").lowercase(),
                )
            }
            val duration = parseDuration(linear.elements("Duration").firstOrNull()?.text())
            val clickThrough = linear.elements("ClickThrough").firstOrNull()?.text().orEmpty()
            // An InLine is returned even if files is empty; pickMedia() then yields null and
            // load() reports unsupported media.
            return Parsed.InLine(inline.part(), files, duration, clickThrough.ifBlank { null })
        }
        // Returned when no Ad offers a usable wrapper URI or an inline ad with a Linear.
        return Parsed.Empty(docErrors)
    }

    /**
     * Impression and Error URLs are taken from direct children only, while Tracking and
     * ClickTracking are gathered from every Linear descendant. Tracking URLs are grouped by their
     * event attribute in document order, and entries with a blank event or URL are dropped.
     */
    private fun Element.part(): Part {
        val tracking = mutableMapOf<String, MutableList<String>>()
        for (lin in elements("Linear")) {
            for (t in lin.elements("Tracking")) {
                val event = t.getAttribute("event")
                val url = t.text()
                if (event.isNotBlank() && url.isNotBlank()) {
                    tracking.getOrPut(event) { mutableListOf() }.add(url)
                }
            }
        }
        return Part(
            impressions = directChildren("Impression").map { it.text() }.filter { it.isNotBlank() },
            tracking = tracking,
            clickTracking = elements("Linear").flatMap { it.elements("ClickTracking") }
                .map { it.text() }.filter { it.isNotBlank() },
            errors = directChildren("Error").map { it.text() }.filter { it.isNotBlank() },
        )
    }

    internal fun pickMedia(all: List<MediaFile>): MediaFile? {
        val supported = all.filter { m ->
            // No API framework (VPAID/MRAID) and not streaming — only progressive files are played.
            m.apiFramework.isBlank() && m.delivery != "streaming" &&
                (m.type in setOf("video/mp4", "video/webm", "video/3gpp") ||
                    (m.type.isBlank() && m.url.substringBefore('?').endsWith(".mp4", true)))
        }
        if (supported.isEmpty()) return null
        // Prefer ~480p, modest bitrate.
        return supported.minByOrNull { m ->
            val res = if (m.height <= 0) 200 else abs(m.height - 480)
            val cost = if (m.bitrate > 1500) (m.bitrate - 1500) / 10 else 0
            // An untyped file only passes the filter with an .mp4 path, so it is scored the same
            // as video/mp4. webm and 3gpp files pay 50.
            val typePref = if (m.type == "video/mp4") 0 else if (m.type.isBlank()) 0 else 50
            res + cost + typePref
        }
    }

    /** "HH:MM:SS" -> ms; tolerant of missing/odd values. */
    internal fun parseDuration(raw: String?): Long {
        if (raw == null) return 0L
        val parts = raw.trim().split(':')
        // Any shape other than exactly three colon-separated fields gives 0, as does a non-numeric
        // field. Example: "00:01:30.5" gives (0 + 60) * 1000 + 30500 = 90500.
        if (parts.size != 3) return 0L
        return runCatching {
            val h = parts[0].toLong()
            val m = parts[1].toLong()
            val s = parts[2].toDouble()
            ((h * 3600 + m * 60) * 1000) + (s * 1000).toLong()
        }.getOrDefault(0L)
    }

    /**
     * Substitute VAST macros in a (tracking/click) URL. [extra]
     * overrides/extends the defaults (e.g. ERRORCODE).
     */
    internal fun expand(url: String, extra: Map<String, String> = emptyMap()): String {
        // One value is generated per call and shared by all three cache-busting macros. It always
        // has eight digits, in the range 10,000,000 to 99,999,998.
        val cb = Random.nextInt(10_000_000, 99_999_999).toString()
        // An ISO-8601 local time with its offset. It is URL-encoded because it contains colons and
        // may contain a plus sign.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date())
        var u = url.trim()
        val defaults = mapOf(
            "CACHEBUSTING" to cb,
            "CACHEBUSTER" to cb,
            "RANDOM" to cb,
            "TIMESTAMP" to URLEncoder.encode(now, "UTF-8"),
            "CONTENTPLAYHEAD" to "00%3A00%3A00.000",
            "ADPLAYHEAD" to "00%3A00%3A00.000",
            "MEDIAPLAYHEAD" to "00%3A00%3A00.000",
        )
        // extra is added last, so its entries replace defaults with the same key. Each key is
        // replaced in its [ ], { } and %% %% forms, ignoring case, and values are inserted as
        // given without further encoding.
        for ((k, v) in defaults + extra) {
            u = u.replace("[$k]", v, ignoreCase = true)
                .replace("{$k}", v, ignoreCase = true)
                .replace("%%$k%%", v, ignoreCase = true)
        }
        return u
    }

    // ---- DOM helpers ----

    private fun Element.text(): String = textContent?.trim().orEmpty()

    /**
     * Only immediate child elements are returned, matched ignoring case. This differs from
     * elements(), which uses getElementsByTagName to search every descendant by exact tag name.
     */
    private fun Element.directChildren(tag: String): List<Element> =
        childNodes.let { nodes ->
            (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
                .filter { it.tagName.equals(tag, ignoreCase = true) }
        }

    private fun Element.elements(tag: String): List<Element> =
        getElementsByTagName(tag).let { nodes ->
            (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }
        }

    // ---- model ----

    private class Accumulated {
        val impressions = mutableListOf<String>()
        /**
         * A LinkedHashMap keeps events in first-seen order. Within each event, URLs follow hop
         * order, outermost wrapper first.
         */
        val tracking = LinkedHashMap<String, MutableList<String>>()
        val clickTracking = mutableListOf<String>()
        val errors = mutableListOf<String>()
        fun add(p: Part) {
            impressions += p.impressions
            p.tracking.forEach { (ev, urls) -> tracking.getOrPut(ev) { mutableListOf() }.addAll(urls) }
            clickTracking += p.clickTracking
            errors += p.errors
        }
    }

    data class Part(
        val impressions: List<String> = emptyList(),
        val tracking: Map<String, List<String>> = emptyMap(),
        val clickTracking: List<String> = emptyList(),
        val errors: List<String> = emptyList(),
    )

    data class MediaFile(
        val url: String, val type: String, val width: Int, val height: Int,
        val bitrate: Int, val delivery: String, val apiFramework: String,
    )

    /**
     * Each parsed document yields exactly one of these three outcomes, and load() branches on it.
     */
    sealed interface Parsed {
        data class Wrapper(val next: String, val part: Part) : Parsed
        data class InLine(
            val part: Part,
            val media: List<MediaFile>,
            val durationMs: Long,
            val clickThrough: String?,
        ) : Parsed
        data class Empty(val errors: List<String>) : Parsed
    }

    /**
     * Counts wrapper hops only; the final inline fetch is extra.
     */
    private const val MAX_WRAPPERS = 4
}
