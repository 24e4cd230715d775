/*
 * Loads the VAST ad at the config's vastUrl with the given user agent; the result may be null.
 */
package com.meldenor.app.ui.screens.player

import com.meldenor.app.ads.Vast
import com.meldenor.app.ads.VastAd
import com.meldenor.app.data.api.dto.PlayerAdsDto

internal suspend fun loadAd(config: PlayerAdsDto, userAgent: String?): VastAd? {
    return Vast.load(config.vastUrl, userAgent)
}
