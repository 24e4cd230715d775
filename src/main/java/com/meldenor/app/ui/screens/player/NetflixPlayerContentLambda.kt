package com.meldenor.app.ui.screens.player

import androidx.compose.runtime.Composer
import com.meldenor.app.ui.viewmodel.PlayerViewModel

class NetflixPlayerContentLambda(
    val title: String,
    val viewModel: PlayerViewModel,
    val subtitle: String,
    val positionMs: Long,
    val streams: List<Any>,
    val subtitles: List<Any>,
    val selectedHeight: Int?,
    val onPickStream: (Any?) -> Unit,
    val onDismiss: () -> Unit,
    val onSelectSubtitle: (Any?) -> Unit,
    val language: String,
    val onSeek: (Long) -> Unit,
    val onSpeed: (Any?) -> Unit,
    val locked: Boolean,
    val onToggle: (Boolean) -> Unit,
    val mode: Int,
    val page: Int,
    val count: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Compose calls this as a content lambda. o must be the Composer and o1 the Int change flags,
     * or the casts throw ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return netflixPlayerContent(this.title, this.viewModel, this.subtitle, this.positionMs, this.streams, this.subtitles, this.selectedHeight, this.onPickStream, this.onDismiss, this.onSelectSubtitle, this.language, this.onSeek, this.onSpeed, this.locked, this.onToggle, this.mode, this.page, this.count, o as Composer, o1 as Int)
    }
}
