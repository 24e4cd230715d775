/*
 * Keeps one user's home response as JSON in the app's files directory, one file per owner id, and
 * returns it only while that user is still signed in and the file is under a week old. A single
 * mutex serializes read, write and clear, and each runs on the IO dispatcher. Read and clear also
 * delete an older shared file that has no owner id. Writes go through AtomicFile, so a failed
 * write leaves the previously committed file in place.
 */
package com.meldenor.app.data.local

import android.util.AtomicFile
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.api.dto.HomeResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Per-user home payload kept on disk; entries older than [MAX_AGE_MS] are ignored. */
object HomeCache {
    /**
     * Shared by all three operations so a read never sees a half-finished write or a delete in
     * progress.
     */
    private val lock = Mutex()
    /**
     * Seven days: 7 × 86,400,000 = 604,800,000 ms.
     */
    private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000
    /**
     * Null when ApiClient has no context, which turns every operation into a no-op or a null read.
     */
    private fun directory(): File? {
        val ctx = ApiClient.context() ?: return null
        return ctx.filesDir
    }

    /**
     * Owner 42 maps to home_cache_42.json.
     */
    private fun file(owner: Int): File? = directory()?.let { File(it, "home_cache_$owner.json") }

    private fun removeLegacy() {
        directory()?.let { File(it, "home_cache.json").delete() }
    }

    suspend fun read(owner: Int): HomeResponse? = withContext(Dispatchers.IO) {
        lock.withLock {
            removeLegacy()
            val user = ApiClient.sessionStore().getUser()
            if (user?.id != owner) return@withLock null
            val target = file(owner)
            // A file under 32 bytes or older than seven days counts as absent, but it is left on
            // disk.
            if (target == null || !target.isFile || target.length() < 32 ||
                System.currentTimeMillis() - target.lastModified() > MAX_AGE_MS
            ) {
                return@withLock null
            }
            // Malformed JSON or a read error yields null instead of throwing.
            val raw = runCatching {
                ApiClient.json.decodeFromString(
                    HomeResponse.serializer(),
                    AtomicFile(target).readFully().toString(Charsets.UTF_8),
                )
            }.getOrNull()
            // The session may have switched users while the file was being read.
            val currentUser = ApiClient.sessionStore().getUser()
            if (currentUser?.id != owner) return@withLock null
            raw
        }
    }

    suspend fun write(owner: Int, data: HomeResponse) {
        withContext(Dispatchers.IO) {
            lock.withLock {
                val user = ApiClient.sessionStore().getUser()
                // Data for anyone but the signed-in user is dropped rather than written.
                if (user?.id != owner) return@withLock
                val target = file(owner) ?: return@withLock
                // Any failure, including the one rethrown below, is swallowed here, so callers get
                // no signal that nothing was saved.
                runCatching {
                    val atomic = AtomicFile(target)
                    val out = atomic.startWrite()
                    try {
                        out.write(
                            ApiClient.json.encodeToString(
                                HomeResponse.serializer(),
                                data,
                            ).toByteArray(Charsets.UTF_8)
                        )
                        atomic.finishWrite(out)
                    } catch (e: Exception) {
                        atomic.failWrite(out)
                        throw e
                    }
                }
            }
        }
    }

    /** Clear a specific user's cache (when [owner] is not null) and the legacy shared file. */
    suspend fun clear(owner: Int?) {
        withContext(Dispatchers.IO) {
            lock.withLock {
                removeLegacy()
                // With a null owner only the legacy file is removed.
                owner?.let {
                    val target = file(it)
                    if (target != null) AtomicFile(target).delete()
                }
            }
        }
    }
}
