/*
 * Forwards broadcast pause, resume or cancel commands for an episode download to DownloadsManager,
 * chosen by the intent action.
 */
package com.meldenor.app.downloads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldenor.app.debug.DebugLog

/**
 * يستقبل أوامر الإيقاف/المتابعة/الإلغاء لتحميل حلقة وينقلها إلى [DownloadsManager].
 */
class DownloadActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val epId = intent.getIntExtra(EXTRA_EPISODE_ID, 0)
        // A missing extra reads as 0, so intents without a positive episode id are dropped before
        // logging.
        if (epId <= 0) return
        DebugLog.i("DLAction", "${intent.action} ep=$epId")
        // Any other action matches no branch and is ignored.
        when (intent.action) {
            ACTION_PAUSE  -> DownloadsManager.pauseDownload(epId, "user")
            ACTION_RESUME -> {
                // Resume gets the application context, which outlives this short onReceive call.
                DownloadsManager.resumeDownload(context.applicationContext, epId)
            }
            ACTION_CANCEL -> DownloadsManager.cancelDownload(epId)
        }
    }

    companion object {
        const val ACTION_PAUSE  = "com.meldenor.app.download.PAUSE"
        const val ACTION_RESUME = "com.meldenor.app.download.RESUME"
        const val ACTION_CANCEL = "com.meldenor.app.download.CANCEL"
        /**
         * Senders must store the episode id as an Int under this key, since it is read with
         * getIntExtra.
         */
        const val EXTRA_EPISODE_ID = "episode_id"
    }
}
