package com.meldenor.app.playback

import com.meldenor.app.data.api.dto.SceneDto

/**
 * Censorship scene schedule for one episode: decides per playback position what to cover, mute or
 * skip, and where seeks should land.
 */
class SceneGuard(scenes: List<SceneDto>) {

    /** How a scene is cleaned up. */
    enum class Action { Cover, Skip, Mute }

    /** One censored run after normalisation; nearby Skip runs are merged. */
    data class Scene(val startMs: Long, val endMs: Long, val category: Int, val action: Action)

    /** Normalised schedule, sorted by start then end. */
    val scenes: List<Scene> = normalise(scenes)

    /** Scenes with [Action.Skip] — the only ones that move playback. */
    private val skips: List<Scene> = this.scenes.filter { it.action == Action.Skip }

    /**
     * True also when every input run was dropped as empty or ending at or before 0.
     */
    val isEmpty: Boolean get() = scenes.isEmpty()

    /** What the overlay should show *now*. */
    data class State(
        /** Scene to draw over the picture, or `null`. */
        val cover: Scene? = null,
        /** Whether subtitles should be hidden. */
        val hideSubtitles: Boolean = false,
        /** Audio gain, 1 = unchanged. */
        val gain: Float = 1f,
        /** Position to jump to when inside a Skip scene, or `null`. */
        val skipTo: Long? = null,
    )

    /** Overlay state at [positionMs]; a [durationMs] of 0 means the duration is unknown. */
    fun at(positionMs: Long, durationMs: Long = 0): State {
        if (scenes.isEmpty()) return CLEAR
        var cover: Scene? = null
        var subtitles = false
        var gain = 1f
        var skipTo: Long? = null
        for (raw in scenes) {
            // scenes are sorted by start, so none of the later ones can be close yet
            if (positionMs < raw.startMs - (LEAD_MS + FADE_MS)) break
            // Converted on each call because the result depends on durationMs, which is 0 when
            // unknown.
            val scene = effective(raw, durationMs)
            val within = positionMs in scene.startMs until scene.endMs
            val coming = positionMs >= scene.startMs - LEAD_MS && positionMs < scene.endMs
            when (scene.action) {
                Action.Skip -> if (coming) {
                    // Overlapping Skip runs jump to the furthest end among them.
                    if (within) skipTo = maxOf(skipTo ?: 0L, scene.endMs)
                    cover = cover ?: scene
                    subtitles = true
                }
                // a Cover scene takes over the cover from a Skip scene
                Action.Cover -> if (coming) {
                    // Among Cover scenes the earliest-starting one keeps the cover.
                    if (cover == null || cover.action == Action.Skip) cover = scene
                    subtitles = true
                }
                Action.Mute -> if (coming) subtitles = true
            }
            // Every action fades audio, not only Mute; the lowest gain of all nearby scenes wins.
            gain = minOf(gain, rampGain(scene, positionMs))
        }
        // Nothing to do yields the shared CLEAR instance instead of a new State.
        return if (cover == null && !subtitles && gain >= 1f && skipTo == null) CLEAR
        else State(cover, subtitles, gain, skipTo)
    }

    /**
     * Where a seek from [fromMs] to [toMs] should land instead, stepping past every Skip scene it
     * hits. A backward seek lands [REWIND_LEAD_MS] before the scene, any other at its end. `null`
     * means no correction is needed.
     */
    fun afterSeek(fromMs: Long, toMs: Long, durationMs: Long = 0): Long? {
        val backwards = toMs < fromMs
        // A negative target is clamped to 0, which then counts as a correction.
        var target = toMs.coerceAtLeast(0L)
        // a landing can fall inside another Skip scene; bounded by one step per scene plus one
        repeat(scenes.size + 1) {
            // Outside any Skip scene the search ends; landing where the seek was aimed means no
            // correction.
            val skip = skipAt(target, durationMs) ?: return target.takeUnless { it == toMs }
            target = when {
                // Example: seeking back to 65_000 inside 60_000–70_000 lands at 57_000. A scene
                // starting at 0 has nothing before it, so even a backward seek lands at its end.
                backwards && skip.startMs > 0 -> (skip.startMs - REWIND_LEAD_MS).coerceAtLeast(0L)
                else -> skip.endMs
            }
        }
        return target.takeUnless { it == toMs }
    }

    /** Start position for opening at [startMs], moved out of any Skip scene. */
    fun resumeAt(startMs: Long, durationMs: Long = 0): Long {
        // From 0, a start inside a Skip scene counts as a forward seek and lands at its end.
        return afterSeek(0, startMs, durationMs) ?: startMs
    }

    /**
     * Positions where the overlay state can change: the fade and lead edges before each scene, its
     * start and end, and the end of the fade after it.
     */
    fun checkpoints(): List<Long> = buildList {
        for (scene in scenes) {
            // Edges near the start can go negative; they are clamped to 0 and deduplicated below.
            add(scene.startMs - (LEAD_MS + FADE_MS))
            add(scene.startMs - LEAD_MS)
            add(scene.startMs)
            add(scene.endMs)
            add(scene.endMs + FADE_MS)
        }
    }.map { it.coerceAtLeast(0L) }.distinct().sorted()

    /** True while [positionMs] is within a scene or its lead and fade margins. */
    fun isNear(positionMs: Long): Boolean =
        scenes.any { positionMs in (it.startMs - (LEAD_MS + FADE_MS)) until (it.endMs + FADE_MS) }

    /** First checkpoint after [positionMs], or `null`. */
    fun nextCheckpointAfter(positionMs: Long): Long? = checkpoints().firstOrNull { it > positionMs }

    /** A Skip scene that reaches within [TAIL_MS] of the end is treated as Cover, so it doesn't seek. */
    private fun effective(s: Scene, durationMs: Long): Scene =
        if (s.action == Action.Skip && durationMs > 0 && s.endMs >= durationMs - TAIL_MS)
            /**
             * With durationMs 0 no scene is converted. Example: a duration of 600_000 turns a Skip
             * ending at 598_500 or later into Cover.
             */
            s.copy(action = Action.Cover) else s

    /** The Skip scene containing this position that still acts as Skip, if any. */
    private fun skipAt(positionMs: Long, durationMs: Long): Scene? =
        skips.firstOrNull {
            positionMs in it.startMs until it.endMs && effective(it, durationMs).action == Action.Skip
        }

    /** Gain around a scene with a smoothstep curve: 0 inside, back to 1 over [FADE_MS] on either side. */
    private fun rampGain(s: Scene, positionMs: Long): Float {
        val gain = when {
            positionMs in s.startMs until s.endMs -> 0f
            positionMs < s.startMs && positionMs >= s.startMs - FADE_MS -> (s.startMs - positionMs).toFloat() / FADE_MS
            positionMs >= s.endMs && positionMs < s.endMs + FADE_MS -> (positionMs - s.endMs).toFloat() / FADE_MS
            else -> 1f
        }.coerceIn(0f, 1f)
        // Smoothstep: a linear 0.5 stays 0.5, while 0.2 (100 ms before start) becomes about 0.10.
        return gain * gain * (3f - 2f * gain)
    }

    companion object {
        /** How long before a scene starts the overlay engages. */
        const val LEAD_MS = 150L
        /** Skip runs closer than this are merged into one. */
        const val MERGE_GAP_MS = 1_000L
        /** How far before a Skip scene a backward seek lands. */
        const val REWIND_LEAD_MS = 3_000L
        /** A Skip scene ending within this of the episode end is covered instead of skipped. */
        const val TAIL_MS = 1_500L
        /** Length of the audio fade before and after a scene. */
        const val FADE_MS = 500L

        /** State with nothing to do. */
        val CLEAR = State()

        /** Maps the API's action string to an [Action]; anything unknown is [Action.Cover]. */
        fun actionOf(raw: String): Action = when (raw.trim().lowercase()) {
            "skip" -> Action.Skip
            "mute" -> Action.Mute
            else -> Action.Cover
        }

        private fun normalise(raw: List<SceneDto>): List<Scene> {
            // Runs that are empty, inverted or end at or before 0 are dropped; starts are clamped
            // to 0.
            val scenes = raw
                .filter { it.endMs > it.startMs && it.endMs > 0 }
                .map { Scene(it.startMs.coerceAtLeast(0L), it.endMs, it.category, actionOf(it.action)) }
            // merge nearby Skip runs; Cover and Mute runs stay as they are
            val merged = mutableListOf<Scene>()
            for (scene in scenes.filter { it.action == Action.Skip }.sortedBy { it.startMs }) {
                val last = merged.lastOrNull()
                // Example: 10_000–20_000 and 20_800–25_000 become one 10_000–25_000 run keeping
                // the higher category.
                if (last != null && scene.startMs <= last.endMs + MERGE_GAP_MS) {
                    merged[merged.lastIndex] =
                        last.copy(endMs = maxOf(last.endMs, scene.endMs), category = maxOf(last.category, scene.category))
                } else merged += scene
            }
            // Cover and Mute runs may still overlap each other and Skip runs.
            return (merged + scenes.filter { it.action != Action.Skip }).sortedWith(compareBy({ it.startMs }, { it.endMs }))
        }
    }
}
