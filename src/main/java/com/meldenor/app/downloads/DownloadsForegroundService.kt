package com.meldenor.app.downloads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.meldenor.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Keeps the process in the foreground while downloads run. Its notification shows the running
 * download with Pause and Cancel actions (Resume once it is paused), which reach
 * [DownloadActionReceiver]. It stops itself when nothing is downloading or paused.
 */
class DownloadsForegroundService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        ensureChannel(this)
        startForeground(NOTIFICATION_ID, build(null, null))
        val nm = getSystemService(NotificationManager::class.java)
        scope.launch {
            // The running download, else a paused one: that one has left the running downloads
            // but keeps its notification, not ongoing, until it is resumed or cancelled.
            combine(DownloadsManager.activeDownloads, DownloadsManager.pausedDownloads(this@DownloadsForegroundService)) { active, paused ->
                active.values.firstOrNull()?.let { it to true } ?: paused.values.firstOrNull()?.let { it.info to false }
            }
                .flatMapLatest { shown ->
                    if (shown == null) flowOf<Triple<ActiveDownloadInfo, DownloadProgress, Boolean>?>(null)
                    else DownloadsManager.progressFlow(shown.first.episodeId).map { Triple(shown.first, it, shown.second) }
                }
                // Progress moves with every block read; the notification shows only the download,
                // its percent and its status, so it is rebuilt when one of those changes.
                .distinctUntilChanged { a, b ->
                    a?.first == b?.first && a?.third == b?.third && a?.second?.progressPercent == b?.second?.progressPercent &&
                        a?.second?.status == b?.second?.status
                }
                .collectLatest { current ->
                    when {
                        current == null -> {
                            stopForeground(STOP_FOREGROUND_REMOVE)
                            nm?.cancel(NOTIFICATION_ID)
                            stopSelf()
                        }
                        current.third -> startForeground(NOTIFICATION_ID, build(current.first, current.second))
                        else -> {
                            stopForeground(STOP_FOREGROUND_DETACH)
                            nm?.notify(NOTIFICATION_ID, build(current.first, current.second, running = false))
                        }
                    }
                }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun build(info: ActiveDownloadInfo?, progress: DownloadProgress?, running: Boolean = true) =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_kovi)
            .setOngoing(running)
            .setOnlyAlertOnce(true)
            .setContentTitle(info?.let { "${it.seriesTitle} · ${it.episodeTitle}" } ?: "تنزيل")
            .apply {
                val pct = progress?.progressPercent ?: 0
                setProgress(100, pct, progress == null || progress.status != DownloadStatus.Downloading)
                if (info != null) {
                    if (!running || progress?.status == DownloadStatus.Paused) action("متابعة", DownloadActionReceiver.ACTION_RESUME, info.episodeId)
                    else action("إيقاف مؤقت", DownloadActionReceiver.ACTION_PAUSE, info.episodeId)
                    action("إلغاء", DownloadActionReceiver.ACTION_CANCEL, info.episodeId)
                }
            }
            .build()

    private fun NotificationCompat.Builder.action(label: String, action: String, episodeId: Int) {
        val intent = Intent(this@DownloadsForegroundService, DownloadActionReceiver::class.java)
            .setAction(action)
            .putExtra(DownloadActionReceiver.EXTRA_EPISODE_ID, episodeId)
        val pi = PendingIntent.getBroadcast(
            this@DownloadsForegroundService, action.hashCode() * 31 + episodeId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        addAction(0, label, pi)
    }

    companion object {
        const val CHANNEL_ID = "kovi_downloads"
        const val NOTIFICATION_ID = 4201

        private fun ensureChannel(context: Context) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "التنزيلات", NotificationManager.IMPORTANCE_LOW),
            )
        }

        /** Starts the service if it is not running; the system may refuse, which the caller logs. */
        fun ensureRunning(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, DownloadsForegroundService::class.java))
        }
    }
}
