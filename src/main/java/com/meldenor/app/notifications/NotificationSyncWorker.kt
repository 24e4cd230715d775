/*
 * Posts unseen notifications in the background, run by WorkManager every 15 minutes while a
 * network is connected. Each run checks the session, fetches the list, shows items newer than the
 * stored last-seen id and saves the newest id as the next starting point.
 */
package com.meldenor.app.notifications

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.UserRepository
import java.util.concurrent.TimeUnit

/**
 * فحص دوريّ في الخلفيّة للإشعارات الجديدة، يعمل حتى والتطبيق مغلق.
 * مدد الأندرويد الدوريّة: ≥ 15د؛ توقيتها لا يُضمن.
 */
class NotificationSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        val session = ApiClient.sessionStore()
        // Without a token there is nothing to fetch, so the run ends as success rather than
        // retrying.
        if (session.getAccessToken().isNullOrBlank()) return Result.success()

        // A failed fetch retries; an empty list counts as nothing new.
        val items = UserRepository().notifications().getOrNull()?.items
            ?: return Result.retry()
        if (items.isEmpty()) return Result.success()

        val newestId = items.maxOf { it.id }
        val sinceId = session.getLastSeenNotificationId()
        // On the first run only the current newest id is recorded, so the backlog is never shown.
        if (sinceId == null) {
            session.setLastSeenNotificationId(newestId)
            return Result.success()
        }

        val pushReceivesNow = PushRegistrar.receivesPush(context)
        // Example: last seen 5, fetched ids 8, 7, 5, with 7 pushed and push received now: only 8
        // is shown, then 8 is stored.
        items.filter { it.id > sinceId && !(it.pushed && pushReceivesNow) }
            .reversed()
            .forEach { item ->
                AppNotifications.show(context, item.id, item.title, item.body, item.seriesId)
            }
        session.setLastSeenNotificationId(newestId)
        return Result.success()
    }

    companion object {
        private const val UNIQUE_NAME = "topcinema_notification_sync"

        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<NotificationSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()

            // KEEP leaves an already scheduled job in place, so repeated calls don't restart its
            // period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}
