/*
 * Holds the player's persisted display settings, along with the option lists for subtitle look and
 * video aspect. rememberPlayerPrefs exposes the stored values as Compose State. Until the store
 * emits, that State holds the PlayerPrefs defaults. Each default matches an option: 0.055 is in
 * SUBTITLE_SIZES, 0.04 is in SUBTITLE_POSITIONS, and aspectMode 0 is the id of the first
 * ASPECT_MODES entry.
 */
package com.meldenor.app.ui.screens.player

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** تفضيلات المشهد الدائمة (يحفظها DataStore محلياً). */
data class PlayerPrefs(
    val aspectMode: Int = 0,
    val subtitleSize: Float = 0.055f,
    val subtitleColorIndex: Int = 0,
    val subtitleBgIndex: Int = 0,
    val subtitleEdgeIndex: Int = 0,
    val subtitlePosition: Float = 0.04f
)

/**
 * The preferencesDataStore delegate keeps one DataStore per file name, so every Context reaching
 * this property shares the same store.
 */
internal val Context.playerPrefsStore: DataStore<Preferences> by preferencesDataStore(name = "tc_player_prefs")

@Composable
fun rememberPlayerPrefs(): State<PlayerPrefs> {
    val context = LocalContext.current
    /**
     * Keyed on context, so recompositions reuse the same flow instead of building and
     * resubscribing a new one each time.
     */
    val flow = remember(context) { PlayerPrefsStore.flow(context) }
    return flow.collectAsState(PlayerPrefs())
}

/** خيارات مظهر الترجمة. */
val SUBTITLE_COLORS: List<Int> = listOf(
    0xFFFFFFFF.toInt(),
    0xFFFFF176.toInt(),
    0xFF80DEEA.toInt(),
    0xFFE57373.toInt()
)

/**
 * Has four entries, the same count as SUBTITLE_COLORS. The 0xFF… literals are Long, so toInt()
 * wraps them into negative ARGB Ints.
 */
val SUBTITLE_COLOR_LABELS: List<String> = listOf(
    "\u0623\u0628\u064a\u0636",
    "\u0623\u0635\u0641\u0631",
    "\u0623\u0632\u0631\u0642",
    "\u0623\u062d\u0645\u0631"
)

/**
 * Each entry pairs an ARGB background colour with its label; the first colour, 0, is fully
 * transparent.
 */
val SUBTITLE_BACKGROUNDS: List<Pair<Int, String>> = listOf(
    0 to "\u0628\u062f\u0648\u0646",
    0x80000000.toInt() to "\u0646\u0635\u0641 \u0634\u0641\u0627\u0641",
    0xFF000000.toInt() to "\u0623\u0633\u0648\u062f"
)

val SUBTITLE_EDGES: List<Pair<Int, String>> = listOf(
    1 to "\u062d\u062f \u0623\u0633\u0648\u062f",
    3 to "\u0638\u0644",
    0 to "\u0628\u062f\u0648\u0646"
)

val SUBTITLE_SIZES: List<Pair<Float, String>> = listOf(
    0.04f to "\u0635\u063a\u064a\u0631",
    0.055f to "\u0645\u062a\u0648\u0633\u0637",
    0.075f to "\u0643\u0628\u064a\u0631"
)

/**
 * Offsets ascend from 0.01 to 0.18; 0.04 is the PlayerPrefs default.
 */
val SUBTITLE_POSITIONS: List<Pair<Float, String>> = listOf(
    0.01f to "\u0623\u0633\u0641\u0644 \u062c\u062f\u0627\u064b",
    0.04f to "\u0623\u0633\u0641\u0644",
    0.1f to "\u0648\u0633\u0637",
    0.18f to "\u0645\u0631\u062a\u0641\u0639"
)

/** أوضاع عرض الفيديو داخل نسبة الشاشة. */
val ASPECT_MODES: List<AspectMode> = listOf(
    AspectMode(
        0,
        "\u0627\u0644\u062d\u062c\u0645 \u0627\u0644\u0623\u0635\u0644\u064a",
        "\u0627\u0644\u0635\u0648\u0631\u0629 \u0643\u0627\u0645\u0644\u0629 \u0643\u0645\u0627 \u0635\u064f\u0648\u0651\u0631\u062a \u2014 \u0642\u062f \u062a\u0638\u0647\u0631 \u062e\u0637\u0648\u0637 \u0633\u0648\u062f\u0627\u0621"
    ),
    AspectMode(
        4,
        "\u0645\u0644\u0621 \u0627\u0644\u0634\u0627\u0634\u0629",
        "\u064a\u0645\u0644\u0623 \u0627\u0644\u0634\u0627\u0634\u0629 \u0648\u064a\u0642\u0635\u0651 \u0627\u0644\u062d\u0648\u0627\u0641 \u0627\u0644\u0632\u0627\u0626\u062f\u0629"
    )
)

/** يُعيد وضع العرض بمعرّفه، أو الوضع الأول إن لم يوجد. */
fun aspectModeFor(id: Int): AspectMode {
    // Unknown ids fall back to the first mode. For example, id 4 returns the second mode, while id
    // 2 returns the mode with id 0.
    return ASPECT_MODES.firstOrNull { it.id == id } ?: ASPECT_MODES.first()
}
