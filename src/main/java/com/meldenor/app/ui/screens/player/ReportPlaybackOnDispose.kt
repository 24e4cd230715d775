package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.meldenor.app.ui.viewmodel.PlayerViewModel

/**
 * Disposable that reports final playback state (current position, ~full
 * progress if completed) to the ViewModel and releases the ExoPlayer.
 */
class ReportPlaybackOnDispose(
    private val exoPlayer: ExoPlayer,
    private val vm: PlayerViewModel,
    private val bandwidthMeter: DefaultBandwidthMeter,
    private val currentOnMeasured: State<(Int) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        // Position and duration must be read before release() below.
        val posMs = exoPlayer.currentPosition
        val positionSec = (posMs / 1000).toInt()
        // An unknown duration is negative (C.TIME_UNSET), so non-positive values become null.
        val durMs = exoPlayer.duration.takeIf { it > 0L }
        val durTotal = durMs?.let { (it / 1000).toInt() }
        // Stays of 5 s or less report nothing; finished means within 5 s of the end, e.g. 115 of
        // 120.
        if (positionSec > 5) {
            vm.reportProgressOnExit(
                progressSeconds = positionSec,
                durationSeconds = durTotal,
                completed = durTotal != null && positionSec >= durTotal - 5
            )
            // Hand the last bandwidth estimate (in kbps) to the callback,
            // only when Media3 has a real estimate.
            val bps = bandwidthMeter.bitrateEstimate
            if (bps > 0) {
                val cb = currentOnMeasured.value
                // Bits per second to kbps: 2_500_000 becomes 2500.
                cb((bps / 1000).toInt())
            }
        }
        // Runs whether or not progress was reported.
        exoPlayer.release()
    }
}
