/*
 * Builds the player's settings side panel as a full-screen dialog. A dimmed backdrop dismisses the
 * panel when tapped, and an end-aligned card scrolls vertically with sections for quality, audio,
 * subtitle track, speed, screen fit and subtitle styling. Track, quality and speed choices are
 * only reported back through callbacks, and the caller passes in the current selection as a label,
 * height or index. Screen-fit and subtitle-style choices instead launch writes of stored player
 * preferences and read the result back from the prefs state, which also drives the live preview at
 * the bottom. Private row, chip and label composables give every section the same selected and
 * unselected look.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.ui.components.AppIcon
import com.meldenor.app.ui.theme.Cairo
import com.meldenor.app.ui.theme.Ink100
import com.meldenor.app.ui.theme.Ink200
import com.meldenor.app.ui.theme.Ink400
import com.meldenor.app.ui.theme.Ink500
import com.meldenor.app.ui.theme.Ink600
import com.meldenor.app.ui.theme.Red500
import com.meldenor.app.ui.theme.White
import kotlinx.coroutines.launch

/**
 * Every choice is reported upward, and nothing here changes the passed-in lists or selection
 * values. A new check mark appears only once the caller recomposes the sheet with updated
 * selection arguments; the prefs-backed sections are the exception and follow the stored prefs.
 * Sections with nothing to choose from are left out entirely, while screen fit and subtitle
 * styling are always drawn.
 */
@Composable
fun PlayerSettingsSheet(
    streamQualities: List<StreamQualityDto> = emptyList(),
    selectedStreamHeight: Int? = null,
    onSelectStreamQuality: (Int) -> Unit = {},
    qualities: List<VideoQuality>,
    selectedQualityLabel: String,
    onSelectQuality: (VideoQuality?) -> Unit,
    audioTracks: List<AudioTrack> = emptyList(),
    selectedAudioLabel: String = "تلقائي",
    onSelectAudio: (AudioTrack?) -> Unit = {},
    textTracks: List<TextTrack> = emptyList(),
    selectedTextLabel: String = "العربية (ملف KOVI)",
    onSelectText: (TextTrack?) -> Unit = {},
    speedIndex: Int? = null,
    onSelectSpeed: (Int) -> Unit = {},
    onFeedback: (String) -> Unit = {},
    onDismiss: () -> Unit,
) {
    // The context is captured during composition because the save calls run later inside launched
    // coroutines, where composition locals cannot be read.
    val ctx = LocalContext.current
    // The scope is tied to this composition, so preference writes still pending when the sheet
    // leaves composition are cancelled with it.
    val scope = rememberCoroutineScope()
    // Prefs are read through a delegated state, so each stored change recomposes the sheet and
    // moves the selected marks and the preview without any local selection state.
    val prefs by rememberPlayerPrefs()

    // Turning off the platform default width lets the backdrop span the whole window instead of a
    // narrow centered dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Tapping anywhere on the dimmed backdrop dismisses the sheet, in addition to the dialog's
        // own dismissal through onDismissRequest.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The panel sits at the end edge (right in left-to-right layouts, left in
            // right-to-left ones), so only its start corners are rounded. Modifier order matters
            // here. Clip comes before background so the fill follows the shape. The empty
            // clickable consumes taps so they never reach the backdrop's dismiss handler. Padding
            // comes before verticalScroll so content scrolls inside a fixed 20dp inset once it
            // exceeds the 560dp cap.
            Box(
                modifier = Modifier
                    .width(340.dp)
                    .heightIn(max = 560.dp)
                    .clip(RoundedCornerShape(topStart = 20.dp, bottomStart = 20.dp))
                    .background(Ink600)
                    .border(1.dp, Ink400, RoundedCornerShape(topStart = 20.dp, bottomStart = 20.dp))
                    .clickable { /* swallow */ }
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The requester is remembered so the same instance stays attached across
                // recompositions.
                val focus = remember { FocusRequester() }
                // Runs once when the panel enters composition and pulls focus into the group for
                // key or remote navigation. runCatching keeps a failed request, such as one made
                // before the requester is attached, from throwing out of the effect.
                LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
                Column(
                    modifier = Modifier
                        .focusRequester(focus)
                        .focusGroup()
                ) {
                    // Sheet header
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppIcon("settings", size = 18.dp, color = White, strokeWidth = 1.8f)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "الإعدادات",
                            color = White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = Cairo,
                        )
                        // The weighted spacer pushes the close button to the end edge whatever the
                        // title width.
                        Spacer(Modifier.weight(1f))
                        // This gives a dismiss route inside the panel itself, because the panel's
                        // own click handler swallows taps before they can reach the backdrop.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(Ink500)
                                .clickable(onClick = onDismiss),
                            contentAlignment = Alignment.Center,
                        ) {
                            AppIcon("close", size = 12.dp, color = White, strokeWidth = 2.2f)
                        }
                    }

                    Spacer(Modifier.height(18.dp))

                    // ---- Quality — the per-stream picker, only shown when
                    // there IS a choice; the variant picker remains as the
                    // fallback below.
                    if (streamQualities.size > 1) {
                        // The per-stream list wins only when it offers a real choice. With one or
                        // zero stream entries the variant list below is used instead, and with
                        // neither list populated no quality section is drawn. A row is selected
                        // when its height equals selectedStreamHeight, so a null height marks no
                        // row. Heights of 1080 and above get the heavier-connection sublabel; for
                        // example, a 720 entry gets the lighter one.
                        SectionLabel("الجودة")
                        Spacer(Modifier.height(8.dp))
                        streamQualities.forEach { q ->
                            QualityRow(
                                label = q.label,
                                sublabel = if (q.height >= 1080) "الأوضح — يحتاج إنترنت أسرع"
                                else "أخف على الإنترنت",
                                selected = selectedStreamHeight == q.height,
                                onClick = { onSelectStreamQuality(q.height) },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        Spacer(Modifier.height(14.dp))
                        Divider()
                        Spacer(Modifier.height(14.dp))
                    } else if (qualities.isNotEmpty()) {
                        // ---- Quality (variant-based)
                        SectionLabel("الجودة")
                        // The variant section starts with a fixed automatic row that passes null
                        // to onSelectQuality. That row is marked when selectedQualityLabel equals
                        // the same literal, and every other row is matched by label text, so two
                        // variants sharing a label would both show the check.
                        Spacer(Modifier.height(8.dp))
                        QualityRow(
                            label = "تلقائي",
                            sublabel = null,
                            selected = selectedQualityLabel == "تلقائي",
                            onClick = { onSelectQuality(null) },
                        )
                        Spacer(Modifier.height(6.dp))
                        // Variant sublabels print bandwidthKbps as given; for example, a value of
                        // 2500 renders as 2500 kbps.
                        qualities.forEach { q ->
                            QualityRow(
                                label = q.label,
                                sublabel = "${q.bandwidthKbps} kbps",
                                selected = selectedQualityLabel == q.label,
                                onClick = { onSelectQuality(q) },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        Spacer(Modifier.height(14.dp))
                        Divider()
                        Spacer(Modifier.height(14.dp))
                    }

                    // ---- Audio (only when > 1 track) ----
                    if (audioTracks.size > 1) {
                        // Audio is offered only with at least two tracks, since a single track
                        // leaves nothing to switch. The leading automatic row reports null, and
                        // track rows are matched against selectedAudioLabel by label text.
                        SectionLabel("الصوت")
                        Spacer(Modifier.height(8.dp))
                        QualityRow(
                            label = "تلقائي",
                            sublabel = "يفضّل الصوت الأصلي (غير الإنجليزي)",
                            selected = selectedAudioLabel == "تلقائي",
                            onClick = { onSelectAudio(null) },
                        )
                        Spacer(Modifier.height(6.dp))
                        audioTracks.forEach { t ->
                            QualityRow(
                                label = t.label,
                                sublabel = null,
                                selected = selectedAudioLabel == t.label,
                                onClick = { onSelectAudio(t) },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        Spacer(Modifier.height(14.dp))
                        Divider()
                        Spacer(Modifier.height(14.dp))
                    }

                    // ---- Subtitles ----
                    if (textTracks.isNotEmpty()) {
                        // A single track is enough to show this section, because the trailing
                        // no-subtitle row always supplies a second choice. External tracks get a
                        // different sublabel from embedded ones. The no-subtitle row is selected
                        // by comparing selectedTextLabel with its own literal, and it reports
                        // null.
                        SectionLabel("الترجمة")
                        Spacer(Modifier.height(8.dp))
                        textTracks.forEach { t ->
                            QualityRow(
                                label = t.label,
                                sublabel = if (t.isExternal) "الترجمة العربية المرفوعة"
                                else "مدمجة في الملف",
                                selected = selectedTextLabel == t.label,
                                onClick = { onSelectText(t) },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        QualityRow(
                            label = "بدون ترجمة",
                            sublabel = null,
                            selected = selectedTextLabel == "بدون ترجمة",
                            onClick = { onSelectText(null) },
                        )
                        Spacer(Modifier.height(14.dp))
                        Divider()
                        Spacer(Modifier.height(14.dp))
                    }

                    // ---- Playback speed ----
                    speedIndex?.let { currentSpeed ->
                        SectionLabel("سرعة التشغيل")
                        // A null speedIndex hides the whole speed section. A non-null index is
                        // handed to SpeedRow unchanged, so an index outside the label list simply
                        // highlights no chip.
                        Spacer(Modifier.height(8.dp))
                        SpeedRow(selectedIndex = currentSpeed, onSelect = onSelectSpeed)
                        Spacer(Modifier.height(14.dp))
                        Divider()
                        Spacer(Modifier.height(14.dp))
                    }

                    // ---- Screen fit ----
                    SectionLabel("ملاءمة الشاشة")
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "أسرع طريقة: باعد إصبعيك على الشاشة لملء الشاشة، " +
                            "أو قرّبهما للحجم الأصلي — نفس زر الإطار في أسفل المشغّل. " +
                            "والخيارات هنا للحالات الخاصة.",
                        color = Ink200, fontSize = 11.sp, fontFamily = Cairo,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Selection comes from the stored aspect mode id, not from the tap, so the
                    // check moves only after saveAspect has updated prefs. onFeedback fires
                    // right after the launch and does not wait for that write to finish.
                    ASPECT_MODES.forEach { m ->
                        AspectModeRow(
                            mode = m,
                            selected = prefs.aspectMode == m.id,
                            onClick = {
                                scope.launch { saveAspect(ctx, m) }
                                onFeedback("تم تطبيق: ${m.label}")
                            },
                        )
                        Spacer(Modifier.height(6.dp))
                    }

                    Spacer(Modifier.height(18.dp))
                    Divider()
                    Spacer(Modifier.height(14.dp))

                    // ---- Subtitle styling ----
                    SectionLabel("الترجمة")
                    Spacer(Modifier.height(8.dp))
                    SubLabel("الحجم")
                    // SUBTITLE_SIZES pairs a stored value with its label. The feedback text looks
                    // the label up by value and falls back to an empty string when the value is
                    // not in the list. Selection uses equality against prefs.subtitleSize, so the
                    // stored value must match a list entry exactly for a chip to highlight.
                    ChipRow(
                        items = SUBTITLE_SIZES,
                        selected = prefs.subtitleSize,
                        onSelect = { v ->
                            scope.launch { saveSubtitleSize(ctx, v) }
                            onFeedback("حجم الترجمة: ${SUBTITLE_SIZES.firstOrNull { it.first == v }?.second ?: ""}")
                        },
                    )
                    Spacer(Modifier.height(12.dp))
                    SubLabel("الموضع (ارتفاعها عن أسفل الشاشة)")
                    // Uses the same value-to-label lookup and exact-equality selection as the size
                    // row, this time against prefs.subtitlePosition.
                    ChipRow(
                        items = SUBTITLE_POSITIONS,
                        selected = prefs.subtitlePosition,
                        onSelect = { v ->
                            scope.launch { saveSubtitlePosition(ctx, v) }
                            onFeedback("موضع الترجمة: ${SUBTITLE_POSITIONS.firstOrNull { it.first == v }?.second ?: ""}")
                        },
                    )
                    Spacer(Modifier.height(12.dp))
                    SubLabel("اللون")
                    // Color chips use list indices as values, so SUBTITLE_COLOR_LABELS and
                    // SUBTITLE_COLORS must keep the same length and order. Index i both labels
                    // chip i and paints its swatch, and the preview reads the same index.
                    ChipRow(
                        items = SUBTITLE_COLOR_LABELS.mapIndexed { i, label -> i to label },
                        selected = prefs.subtitleColorIndex,
                        onSelect = { v ->
                            scope.launch { saveSubtitleColor(ctx, v) }
                            onFeedback("لون الترجمة: ${SUBTITLE_COLOR_LABELS[v]}")
                        },
                        colorOf = { Color(SUBTITLE_COLORS[it]) },
                    )
                    Spacer(Modifier.height(12.dp))
                    SubLabel("الخلفية")
                    // Background entries pair a color value with a label. The chips use only the
                    // label and the position, while SubtitlePreview turns the first element of the
                    // stored entry into its fill.
                    ChipRow(
                        items = SUBTITLE_BACKGROUNDS.mapIndexed { i, bg -> i to bg.second },
                        selected = prefs.subtitleBgIndex,
                        onSelect = { v ->
                            scope.launch { saveSubtitleBackground(ctx, v) }
                            onFeedback("خلفية الترجمة: ${SUBTITLE_BACKGROUNDS[v].second}")
                        },
                    )
                    Spacer(Modifier.height(12.dp))
                    SubLabel("حافة النص")
                    // The edge choice is stored as an index. The preview gives index 1 a drop
                    // shadow and draws every other index without one.
                    ChipRow(
                        items = SUBTITLE_EDGES.mapIndexed { i, edge -> i to edge.second },
                        selected = prefs.subtitleEdgeIndex,
                        onSelect = { v ->
                            scope.launch { saveSubtitleEdge(ctx, v) }
                            onFeedback("حافة الترجمة: ${SUBTITLE_EDGES[v].second}")
                        },
                    )

                    Spacer(Modifier.height(18.dp))
                    // The preview receives the same prefs snapshot as the chips above, so it and
                    // the highlighted chips reflect one stored state.
                    SubtitlePreview(prefs)
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

@Composable
private fun SectionLabel(s: String) {
    // uppercase only changes scripts with letter case, so Arabic section titles pass through
    // unchanged. The wide letter spacing and the dimmer color set these titles apart from SubLabel
    // headings.
    Text(s.uppercase(), color = Ink200, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
        fontFamily = Cairo, letterSpacing = 2.sp)
}

@Composable
private fun SubLabel(s: String) {
    // Bottom padding is built in, so callers place a ChipRow directly after it without a spacer.
    Text(s, color = Ink100, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = Cairo, modifier = Modifier.padding(bottom = 6.dp))
}

@Composable
private fun Divider() {
    // A plain 1dp full-width line in the same color as the row outlines, so section separators
    // match the row borders.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Ink400))
}

@Composable
private fun AspectModeRow(mode: AspectMode, selected: Boolean, onClick: () -> Unit) {
    // Uses the same selected styling as QualityRow (tinted fill, red outline, trailing check),
    // with the pictogram added before the text column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Color(0x33E50914) else Ink500)
            .border(1.dp, if (selected) Red500 else Ink400, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Mini pictogram: the frame (screen rectangle) vs the content
        // rectangle after cropping/stretching — the mode's shape at a glance.
        AspectPictogram(mode.id)
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column all remaining width, so the check always sits at the
        // far end and long hints wrap instead of pushing it out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                mode.label, color = White, fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold, fontFamily = Cairo,
            )
            Text(mode.hint, color = Ink100, fontSize = 10.sp, fontFamily = Cairo)
        }
        if (selected) {
            AppIcon("check", size = 16.dp, color = Red500, strokeWidth = 2.4f)
        }
    }
}

@Composable
private fun AspectPictogram(id: Int) {
    // Frame rectangle with the content rectangle drawn inside: scale factors
    // approximate each mode's visible area; stretched modes are tinted red.
    val (sx, sy, stretched) = when (id) {
        0 -> Triple(0.78f, 1f, false)
        1 -> Triple(1f, 0.88f, false)
        2 -> Triple(0.78f, 1f, false)
        3 -> Triple(1f, 1f, false)
        4 -> Triple(1f, 1.12f, true)
        100 -> Triple(1f, 1.3f, true)
        101 -> Triple(1f, 1.48f, true)
        else -> Triple(0.85f, 0.95f, false)
    }
    // Scale factors above 1 are clamped when the inner box is sized, so stretched modes fill the
    // whole 40 by 22dp frame and differ only by color. For example, id 4 asks for 1.12 of the
    // height and is clamped to 22dp, while id 0 gives a 31.2 by 22dp box with side gaps. Unknown
    // ids fall back to a 34 by 20.9dp box.
    Box(
        modifier = Modifier
            .size(40.dp, 22.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(Color(0xFF0A0A0A))
            .border(1.dp, Ink400, RoundedCornerShape(3.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(width = (40 * sx.coerceAtMost(1f)).dp, height = (22 * sy.coerceAtMost(1f)).dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (stretched) Red500.copy(alpha = 0.55f) else Color(0xFF3A3A3A)),
        )
    }
}

@Composable
private fun QualityRow(label: String, sublabel: String? = null, selected: Boolean, onClick: () -> Unit) {
    // Styling is driven entirely by the selected flag; the row keeps no state, so the caller
    // decides which rows show the check. A null sublabel drops the second line, which makes the
    // row shorter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) Color(0x33E50914) else Ink500)
            .border(1.dp, if (selected) Red500 else Ink400, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                fontFamily = Cairo)
            if (sublabel != null) {
                Text(sublabel, color = Ink100, fontSize = 10.sp)
            }
        }
        if (selected) {
            AppIcon("check", size = 16.dp, color = Red500, strokeWidth = 2.4f)
        }
    }
}

/**
 * Generic horizontally scrolling chip selector shared by the subtitle
 * customization rows. [colorOf] optionally paints a swatch dot before the
 * label (used by the text color row).
 */
@Composable
private fun <T> ChipRow(
    items: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    colorOf: ((T) -> Color)? = null,
) {
    // The row scrolls horizontally, so any number of chips fits. Each chip compares its value with
    // selected using equals: repeated values light up more than one chip, and a selected value
    // matching no item lights up none.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        items.forEach { (value, label) ->
            val isSel = value == selected
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(100.dp))
                    .background(if (isSel) Red500 else Ink500)
                    .border(1.dp, if (isSel) Red500 else Ink400, RoundedCornerShape(100.dp))
                    .clickable { onSelect(value) }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A swatch appears only when colorOf is supplied. The lambda receives the chip's
                // value, which for the color row is an index into SUBTITLE_COLORS.
                val swatch = colorOf?.invoke(value)
                if (swatch != null) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(swatch)
                            .border(1.dp, White.copy(alpha = 0.6f), CircleShape),
                    )
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    label, color = White, fontSize = 12.sp,
                    fontWeight = FontWeight.Bold, fontFamily = Cairo,
                )
            }
        }
    }
}

@Composable
private fun SpeedRow(selectedIndex: Int, onSelect: (Int) -> Unit) {
    // Chips are generated from PLAYBACK_SPEED_LABELS by position, and onSelect reports that
    // position, so the caller must map indices back to speeds in the same order.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        PLAYBACK_SPEED_LABELS.forEachIndexed { idx, label ->
            val isSel = idx == selectedIndex
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(100.dp))
                    .background(if (isSel) Red500 else Ink500)
                    .border(1.dp, if (isSel) Red500 else Ink400, RoundedCornerShape(100.dp))
                    .clickable { onSelect(idx) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    label, color = White, fontSize = 12.sp,
                    fontWeight = FontWeight.Bold, fontFamily = Cairo,
                )
            }
        }
    }
}

/** Dark card showing how the subtitle style renders — size, color,
 *  background and edge all previewed together. Reads the prefs snapshot of
 *  the enclosing sheet, so it live-updates as settings change. */
@Composable
private fun SubtitlePreview(prefs: PlayerPrefs) {
    // All three values index constant lists with stored prefs indices, so those indices are
    // expected to lie within each list's bounds.
    val textColor = Color(SUBTITLE_COLORS[prefs.subtitleColorIndex])
    val bgColor = Color(SUBTITLE_BACKGROUNDS[prefs.subtitleBgIndex].first)
    val hasShadow = prefs.subtitleEdgeIndex == 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF0B0B0B))
            .padding(horizontal = 14.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Font size scales linearly from a 14sp base at a stored size of 0.055. For example, 0.055
        // gives 14sp, 0.0825 gives 21sp and 0.0275 gives 7sp. Background and padding sit on the
        // Text itself, so the fill hugs the sentence like a caption box instead of filling the
        // card.
        Text(
            text = "هذا الأسلوب الذي ستظهر به الترجمة.",
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(bgColor)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = textColor,
            fontSize = (14 * (prefs.subtitleSize / 0.055f)).sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = Cairo,
            style = MaterialTheme.typography.bodyMedium.copy(
                shadow = if (hasShadow) Shadow(Color.Black, offset = Offset(2f, 2f), blurRadius = 4f) else null,
            ),
        )
        Spacer(Modifier.height(4.dp))
        // The small translucent caption marks the card as a sample and not part of the settings
        // list.
        Text(
            "معاينة الترجمة",
            color = White.copy(alpha = 0.45f), fontSize = 9.sp, fontFamily = Cairo,
        )
    }
}
