package com.meldenor.app.ui.screens.player

import com.meldenor.app.ads.VastAd

/**
 * What the ad layer is currently doing.
 */
internal sealed interface AdPhase {
    /** The ad is still being resolved. */
    data object Loading : AdPhase

    /** A resolved video creative is playing. */
    data class Video(val ad: VastAd) : AdPhase

    /** A web ad at [url] is being shown. */
    data class Web(val url: String) : AdPhase

    /** The ad slot is finished. */
    data object Done : AdPhase
}
