/*
 * Holds the fourteen arguments for NetflixPlayer in one object, so the composable can be rendered
 * later by invoking that object.
 */
package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.Composable
import com.meldenor.app.data.api.dto.SceneDto
import com.meldenor.app.data.api.dto.StreamQualityDto
import com.meldenor.app.ui.viewmodel.PlayerViewModel

/**
 * Every value is a read-only property fixed at construction, and invoke hands each one over
 * unchanged.
 */
class NetflixPlayerContent(
    val streamUrl: String,
    val viewModel: PlayerViewModel,
    val subtitleUrl: String?,
    val positionMs: Long,
    val scenes: List<SceneDto>,
    val qualities: List<StreamQualityDto>,
    val selectedHeight: Int?,
    val onPickStream: (Int) -> Unit,
    val onRefreshUrl: (() -> Unit)?,
    val onControlsVisible: (Boolean) -> Unit,
    val title: String,
    val onHeightChanged: (Int) -> Unit,
    val onLog: (String) -> Unit,
    val autoQuality: Boolean,
) {
    /**
     * Re-runs NetflixPlayer with the captured arguments, in its declared order.
     */
    @Composable
    operator fun invoke() {
        // The arguments are passed by position, so this order must match NetflixPlayer's parameter
        // list; a mismatch could silently swap same-typed values such as the onPickStream and
        // onHeightChanged callbacks.
        NetflixPlayer(this.streamUrl, this.viewModel, this.subtitleUrl, this.positionMs, this.scenes, this.qualities, this.selectedHeight, this.onPickStream, this.onRefreshUrl, this.onControlsVisible, this.title, this.onHeightChanged, this.onLog, this.autoQuality)
    }
}
