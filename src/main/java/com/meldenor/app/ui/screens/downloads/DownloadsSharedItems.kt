/*
 * Defines shared trailing items for lazy download lists as composable lambdas that each add a 40
 * dp blank gap.
 */
package com.meldenor.app.ui.screens.downloads

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object DownloadsSharedItems {
    internal val endSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }
    /**
     * Same height as endSpacer but held separately, so either can change alone.
     */
    internal val seriesEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }
}
