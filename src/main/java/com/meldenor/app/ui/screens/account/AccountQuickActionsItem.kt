/*
 * Renders the quick-action grid as one lazy-list item: two rows of two QuickAction tiles. Each
 * tile's subtitle comes from me.stats, and each click goes to one of the four callbacks passed in.
 */
package com.meldenor.app.ui.screens.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldenor.app.data.api.dto.MeResponse

internal class AccountQuickActionsItem(
    private val me: MeResponse,
    private val onOpenWatchlist: () -> Unit,
    private val onOpenDownloads: () -> Unit,
    private val onOpenHistory: () -> Unit,
    private val onOpenNotifications: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
    Column(modifier = Modifier.padding(horizontal = 20.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Modifier.weight(1f) resolves against the enclosing Row, so both tiles split the
            // width left after the 8dp gap equally.
            QuickAction("bookmark", "قائمتي", arabic(me.stats.watchlistCount) + " مسلسل", Modifier.weight(1f), onClick = onOpenWatchlist)
            QuickAction("download", "التنزيلات", "تشغيل بدون إنترنت", Modifier.weight(1f), onClick = onOpenDownloads)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A positive historyWeek such as 4 gives the arabic-formatted count plus the weekly
            // label. Zero or less falls back to the no-history text.
            QuickAction("history", "السجل",
                if (me.stats.historyWeek > 0) arabic(me.stats.historyWeek) + " مشاهدة الأسبوع" else "لا توجد مشاهدات بعد",
                Modifier.weight(1f), onClick = onOpenHistory)
            // The badge and the subtitle use the same test, so 0 unread hides the badge and shows
            // the no-news text.
            QuickAction("bell", "الإشعارات",
                if (me.stats.unreadNotifications > 0) arabic(me.stats.unreadNotifications) + " جديدة" else "لا جديد",
                Modifier.weight(1f),
                showBadge = me.stats.unreadNotifications > 0, onClick = onOpenNotifications)
        }
    }
    // Sits outside the padded Column, so it adds 20dp after the grid.
    Spacer(Modifier.height(20.dp))

        }
    }
}
