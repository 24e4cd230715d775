package com.meldenor.app.ui.screens.player

import android.content.Context
import androidx.compose.runtime.Composable
import com.meldenor.app.data.api.dto.StreamQualityDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the values the settings sheet content captures, so each composition can pass them to
 * SettingsPanel.
 */
class PlayerSettingsSheetLambda15(
    private val streamQualities: List<StreamQualityDto>,
    private val selectedStreamHeight: Int?,
    private val onSelectStreamQuality: (Int) -> Unit,
    private val qualities: List<VideoQuality>,
    private val selectedQualityLabel: String,
    private val onSelectQuality: (VideoQuality?) -> Unit,
    private val audioTracks: List<AudioTrack>,
    private val selectedAudioLabel: String,
    private val onSelectAudio: (AudioTrack?) -> Unit,
    private val textTracks: List<TextTrack>,
    private val selectedTextLabel: String,
    private val onSelectText: (TextTrack?) -> Unit,
    private val speedIndex: Int?,
    private val onSelectSpeed: (Int) -> Unit,
    private val onFeedback: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val prefs: PlayerPrefs
) {
    /**
     * Arguments follow SettingsPanel's declared order. Several share a type (the three labels, the
     * Int callbacks), so swapping two would still compile.
     */
    @Composable
    operator fun invoke() = SettingsPanel(
        this.streamQualities,
        this.selectedStreamHeight,
        this.onSelectStreamQuality,
        this.qualities,
        this.selectedQualityLabel,
        this.onSelectQuality,
        this.audioTracks,
        this.selectedAudioLabel,
        this.onSelectAudio,
        this.textTracks,
        this.selectedTextLabel,
        this.onSelectText,
        this.speedIndex,
        this.onSelectSpeed,
        this.onFeedback,
        this.onDismiss,
        this.ctx,
        this.scope,
        this.prefs
    )
}
