package com.meldenor.app.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.meldenor.app.MainActivity
import com.meldenor.app.R

/**
 * Single source of truth for OS-level notifications. Owns the channel, the Android 13+ permission gate, and
 * the tag namespace so every surface posts to one predictable place and dedups against itself.
 */
object AppNotifications {
    /**
     * One channel for everything user-facing — new episodes, subscription updates and
     * admin announcements. Users get a single notification setting to control it.
     */
    const val CHANNEL_ID = "kovi_alerts"
    /**
     * A legacy ID that ensureChannel deletes, so users see only the current channel.
     */
    private const val OLD_CHANNEL_ID = "topcinema_general"
    private const val CHANNEL_NAME = "إشعارات KOVI"
    private const val CHANNEL_DESC =
        "حلقات جديدة، تحديثات الاشتراك، وإعلانات من الإدارة"

    /** True only when the OS lets our notifications through (notifications enabled + channel not blocked). */
    fun enabled(context: Context): Boolean {
        // The app-wide switch in system settings overrides any channel state.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = context.getSystemService(NotificationManager::class.java)
                ?.getNotificationChannel(CHANNEL_ID)
            // A missing channel (not created yet) counts as enabled. Only a channel the user set
            // to IMPORTANCE_NONE blocks.
            if (ch != null && ch.importance == NotificationManager.IMPORTANCE_NONE) return false
        }
        return true
    }

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Re-creating an existing channel ID is allowed, so this is safe on every launch. The
        // system keeps the user's importance and other settings for that ID.
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = CHANNEL_DESC
            enableLights(true)
            enableVibration(true)
        }
        val nm = context.getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(channel)
        // Drop the legacy channel.
        runCatching { nm?.deleteNotificationChannel(OLD_CHANNEL_ID) }
    }

    /**
     * For example, tagFor(42) gives "kovi-n42". Posting with the same tag and id replaces the
     * notification instead of adding another.
     */
    fun tagFor(notificationId: Int): String = "kovi-n$notificationId"

    /**
     * Show a single notification. Content is decided by the caller; this helper only owns the
     * channel, dedup-safe PendingIntent, and the Android 13+ permission check.
     */
    fun show(
        context: Context,
        notificationId: Int,
        title: String,
        body: String?,
        seriesId: Int? = null,
    ) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // When seriesId is null, the extra is left out entirely.
            if (seriesId != null) putExtra("series_id", seriesId)
        }
        // Using notificationId as the request code gives each notification its own PendingIntent.
        // UPDATE_CURRENT refreshes the extras when an id is reused.
        val pi = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Below Android O the channel is ignored, and priority plus defaults decide how the
        // notification alerts.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_kovi)
            .setContentTitle(title)
            .setContentText(body ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(body ?: ""))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            // Only alert the first time; later updates under the same tag stay quiet.
            .setOnlyAlertOnce(true)
            .setContentIntent(pi)
        val nm = NotificationManagerCompat.from(context)
        // Android 13+ requires POST_NOTIFICATIONS at runtime; skip posting without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        // The notify id is always 0, so the tag alone tells notifications apart. Failures are
        // swallowed and the notification is dropped.
        runCatching { nm.notify(tagFor(notificationId), 0, notification.build()) }
    }
}
