/*
 * At process start, initializes the API client with the application context, ensures the
 * notification channel exists, then schedules the background notification sync worker.
 */
package com.meldenor.app

import android.app.Application
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.notifications.AppNotifications
import com.meldenor.app.notifications.NotificationSyncWorker

open class TopCinemaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ApiClient.init(applicationContext)
        AppNotifications.ensureChannel(this)
        NotificationSyncWorker.schedule(this)
    }
}
