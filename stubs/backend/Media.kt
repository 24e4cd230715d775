// Stand-in for the app's backend, for tests and local runs; not the real server.
// This file: the media the API names, served by the stub itself. Video streams and ad servers are
// stand-ins: the episode qualities and the VAST ad are short real MP4 files in media/ beside this file,
// read from disk; every episode shares its quality's file. Each is a solid colour at 1 fps in H.264:
// episode_480.mp4 (854x480) and episode_720.mp4 (1280x720) last 4 minutes, past the seed's first ad
// break (player.first_minutes), with two mono AAC tracks, Korean at 8 kHz and English at 16 kHz (so the
// audio output shows which one plays); ad_480.mp4 lasts 15 s with one 8 kHz track. Made once with
// Debian's ffmpeg 5.1:
//   ffmpeg -f lavfi -i color=c=0x1f3a5f:s=854x480:r=1:d=240 -f lavfi -i anullsrc=r=8000:cl=mono
//     -f lavfi -i anullsrc=r=16000:cl=mono -map 0:v -map 1:a -map 2:a -t 240
//     -c:v libx264 -preset veryslow -profile:v baseline -pix_fmt yuv420p -g 30 -c:a aac -b:a 8k
//     -metadata:s:a:0 language=kor -metadata:s:a:1 language=eng
//     -map_metadata -1 -fflags +bitexact -movflags +faststart episode_480.mp4
// episode_720.mp4 the same with s=1280x720; ad_480.mp4 with color=c=0xffcc00:s=854x480:r=1:d=15, only
// the first two inputs (-map 0:v -map 1:a), -t 15 and no language tags. They are served with Range
// support (206 + Content-Range, 200 without Range) behind signed, expiring links (403 bad signature, 410
// expired). Also: WebVTT subtitles, solid-colour PNG posters/backdrops/thumbnails/person images
// (javax.imageio), uploaded images, VAST XML (an inline ad and a wrapper pointing at it) with tracking
// pings recorded in state.adEvents, small HTML pages for the web ad slots, and the update file
// (apk_url; any bytes).
package backend

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class Media(private val backend: StubBackend, dir: File) {
    companion object { val HEIGHTS = listOf(480, 720) }

    private val videos = HEIGHTS.associateWith { File(dir, "episode_$it.mp4").readBytes() }
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val adVideo = File(dir, "ad_480.mp4").readBytes()
    private val apk by lazy { ByteArray(96 * 1024).also { Random("apk".hashCode().toLong()).nextBytes(it); "PK".toByteArray().copyInto(it) } }

    /** Episode file: every episode shares the file of its quality. */
    fun video(episodeId: Int, height: Int): ByteArray = videos.getValue(height)

    fun videoUrl(base: String, episodeId: Int, height: Int, exp: Long): String {
        val name = "${episodeId}_$height.mp4"
        return "${base}media/video/$name?e=$exp&s=${backend.sign("video/$name|$exp")}"
    }

    private fun png(key: String, hex: String, w: Int, h: Int): ByteArray = images.getOrPut(key) {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = runCatching { Color.decode(hex) }.getOrDefault(Color.GRAY); g.fillRect(0, 0, w, h); g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun colorFor(s: String) = "#" + MessageDigest.getInstance("MD5").digest(s.toByteArray()).take(3).joinToString("") { "%02x".format(it) }

    fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val call = Call(backend, ex)
        val base = call.base
        val query = call.query
        val seg = path.trim('/').split('/')
        val name = seg.last()
        val id = name.substringBefore('.').substringBefore('_').toIntOrNull()
        val st = backend.state
        fun notFound(): Unit = backend.send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        if (ex.requestMethod != "GET" && !(path == "/ads/track" && ex.requestMethod == "POST"))
            return backend.send(ex, 405, "text/plain; charset=utf-8", "method not allowed".toByteArray())
        when {
            path.startsWith("/media/video/") -> {
                val exp = query["e"]?.toLongOrNull()
                val height = name.substringAfter('_').substringBefore('.').toIntOrNull()
                fun refuse(status: Int, code: String, msg: String) = backend.sendJson(ex, status, backend.errorBody(code, msg))
                when {
                    id == null || height !in HEIGHTS || !name.endsWith(".mp4") || synchronized(st) { st.episode(id) } == null -> notFound()
                    exp == null || query["s"] != backend.sign("video/$name|$exp") -> refuse(403, "LINK_INVALID", "Bad link signature.")
                    exp < backend.now().epochSecond -> refuse(410, "LINK_EXPIRED", "This link has expired.")
                    else -> serveBytes(ex, video(id, height!!), "video/mp4")
                }
            }
            path.startsWith("/media/subs/") && name.endsWith(".vtt") -> {
                val (t, s, e) = synchronized(st) { st.episode(id) } ?: return notFound()
                val text = "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n${t.titleEn} - ${episodeLabel(t, s, e)}\n\n" +
                    "00:00:05.000 --> 00:00:09.000\n${e.titleEn ?: e.titleAr}\n\n00:00:10.000 --> 00:00:14.000\n(stub subtitles)\n"
                backend.send(ex, 200, "text/vtt; charset=utf-8", text.toByteArray())
            }
            path.startsWith("/media/") && name.endsWith(".png") -> {
                val kind = seg.getOrNull(1)
                val title = synchronized(st) { st.title(id) }
                val img = when (kind) {
                    "poster" -> title?.let { png("p$id", it.color, 60, 90) }
                    "backdrop" -> title?.let { png("b$id", it.color, 160, 90) }
                    "thumb" -> synchronized(st) { st.episode(id) }?.let { png("t$id", it.first.color, 160, 90) }
                    "person" -> synchronized(st) { st.persons.firstOrNull { slug(it.nameEn) == name.removeSuffix(".png") } }
                        ?.let { png("h$name", it.color, 64, 64) }
                    else -> null
                }
                if (img == null) notFound() else backend.send(ex, 200, "image/png", img, mapOf("Cache-Control" to "max-age=3600"))
            }
            path.startsWith("/uploads/") -> {
                val up = synchronized(st) { st.uploads[name] } ?: return notFound()
                backend.send(ex, 200, up.contentType, up.bytes)
            }
            path == "/ads/vast/inline.xml" -> backend.send(ex, 200, "application/xml; charset=utf-8", vastInline(base).toByteArray())
            path == "/ads/vast/wrapper.xml" -> backend.send(ex, 200, "application/xml; charset=utf-8", vastWrapper(base).toByteArray())
            path == "/ads/media/ad_480.mp4" -> serveBytes(ex, adVideo, "video/mp4")
            path == "/ads/track" -> {
                synchronized(st) { st.adEvents += query["event"] ?: "unknown" }
                backend.send(ex, 200, "text/plain", ByteArray(0))
            }
            path.startsWith("/ads/page/") && name.endsWith(".html") -> {
                val kind = name.removeSuffix(".html")
                val html = "<!doctype html><html><body style=\"margin:0;background:${colorFor(kind)};color:#fff;font:16px sans-serif\">" +
                    "<div style=\"height:240px;display:flex;align-items:center;justify-content:center\">Stub $kind ad</div>" +
                    "<script>try{KoviAds.height(240);KoviAds.filled()}catch(e){}</script></body></html>"
                backend.send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
            }
            path == "/files/${st.appVersion.apkFile}" -> serveBytes(ex, apk, "application/vnd.android.package-archive")
            else -> notFound()
        }
    }

    /** 200 with the whole body without Range; 206 + Content-Range for one range; 416 when it cannot be met. */
    private fun serveBytes(ex: HttpExchange, bytes: ByteArray, type: String) {
        val len = bytes.size.toLong()
        val h = mutableMapOf("Accept-Ranges" to "bytes")
        val m = ex.requestHeaders.getFirst("Range")?.let { Regex("^bytes=(\\d*)-(\\d*)").find(it.trim()) }
            ?: return backend.send(ex, 200, type, bytes, h)
        val (a, b) = m.destructured
        val start = if (a.isEmpty()) len - (b.toLongOrNull() ?: 0).coerceAtMost(len) else a.toLong()
        val end = if (a.isEmpty() || b.isEmpty()) len - 1 else minOf(b.toLong(), len - 1)
        if ((a.isEmpty() && b.isEmpty()) || start >= len || start > end || (a.isEmpty() && b.toLong() == 0L)) {
            h["Content-Range"] = "bytes */$len"
            return backend.send(ex, 416, "text/plain", ByteArray(0), h)
        }
        h["Content-Range"] = "bytes $start-$end/$len"
        backend.send(ex, 206, type, bytes.copyOfRange(start.toInt(), end.toInt() + 1), h)
    }

    private val TRACKED = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip")
    private fun track(base: String, event: String) = "<![CDATA[${base}ads/track?event=$event&cb=[CACHEBUSTING]]]>"

    fun vastInline(base: String) = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="stub-inline"><InLine><AdSystem>StubBackend</AdSystem><AdTitle>Stub ad</AdTitle>
<Error>${track(base, "error")}</Error><Impression>${track(base, "impression")}</Impression>
<Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:15</Duration><TrackingEvents>
${TRACKED.joinToString("\n") { "<Tracking event=\"$it\">${track(base, it)}</Tracking>" }}
</TrackingEvents><VideoClicks><ClickThrough><![CDATA[${base}ads/page/landing.html]]></ClickThrough>
<ClickTracking>${track(base, "click")}</ClickTracking></VideoClicks><MediaFiles>
<MediaFile type="video/mp4" delivery="progressive" width="854" height="480" bitrate="600"><![CDATA[${base}ads/media/ad_480.mp4]]></MediaFile>
</MediaFiles>
</Linear></Creative></Creatives></InLine></Ad></VAST>
"""

    fun vastWrapper(base: String) = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0"><Ad id="stub-wrapper"><Wrapper><AdSystem>StubBackend</AdSystem>
<VASTAdTagURI><![CDATA[${base}ads/vast/inline.xml]]></VASTAdTagURI>
<Error>${track(base, "wrapper_error")}</Error><Impression>${track(base, "wrapper_impression")}</Impression>
<Creatives><Creative><Linear><TrackingEvents>
<Tracking event="complete">${track(base, "wrapper_complete")}</Tracking></TrackingEvents></Linear></Creative></Creatives>
</Wrapper></Ad></VAST>
"""
}

private val IMAGE_TYPES = mapOf("image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp")

/** Reads the multipart part "image" (jpeg, png or webp; up to 5 MB), stores it in state.uploads, returns it. */
fun storeUpload(c: Call, purpose: String): Upload {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(c.contentType)?.groupValues?.get(1)
    if (!c.contentType.startsWith("multipart/form-data") || boundary == null)
        fail(422, "VALIDATION", "Send the image as multipart/form-data with a part named image.")
    val data = c.bytes
    val delim = "\r\n--$boundary".toByteArray()
    var pos = indexOf(data, "--$boundary".toByteArray(), 0)
    var found: Pair<String, ByteArray>? = null
    while (pos >= 0 && found == null) {
        val hStart = pos + boundary.length + 4
        val hEnd = indexOf(data, "\r\n\r\n".toByteArray(), hStart).takeIf { it >= 0 } ?: break
        val next = indexOf(data, delim, hEnd + 4).takeIf { it >= 0 } ?: break
        val headers = String(data, hStart, hEnd - hStart, Charsets.UTF_8)
        if (Regex("name=\"image\"", RegexOption.IGNORE_CASE).containsMatchIn(headers)) {
            val type = Regex("Content-Type:\\s*([^\\r\\n;]+)", RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1)?.trim()?.lowercase() ?: ""
            found = type to data.copyOfRange(hEnd + 4, next)
        }
        pos = next + 2
    }
    val (declared, bytes) = found ?: fail(422, "VALIDATION", "The image part is missing.")
    val sniffed = when {
        bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
        bytes.size > 8 && String(bytes, 1, 3, Charsets.ISO_8859_1) == "PNG" -> "image/png"
        bytes.size > 12 && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "image/webp"
        else -> null
    }
    val type = sniffed ?: declared.takeIf { it in IMAGE_TYPES } ?: fail(422, "VALIDATION", "Only JPEG, PNG or WebP images are accepted.")
    if (bytes.isEmpty() || bytes.size > 5 * 1024 * 1024) fail(422, "VALIDATION", "The image must be between 1 byte and 5 MB.")
    val st = c.backend.state
    val up = Upload("${purpose}_${st.nextUploadId++}_${c.backend.randomChars(6, "abcdefghijkmnpqrstuvwxyz23456789")}.${IMAGE_TYPES[type]}",
        c.user.id, type, bytes)
    st.uploads[up.name] = up
    return up
}

private fun indexOf(h: ByteArray, n: ByteArray, from: Int): Int {
    outer@ for (i in from.coerceAtLeast(0)..h.size - n.size) {
        for (j in n.indices) if (h[i + j] != n[j]) continue@outer
        return i
    }
    return -1
}
