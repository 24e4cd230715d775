package com.meldenor.app.notifications

import android.content.Context
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * فحص حيّ: يجلب الإشعارات الجديدة كل 20 ثانية ما دام التطبيق في الواجهة
 * ويُظهر ما لم يُعرض بعد. ما وصل بالدفع يُتخطّى إن كان الجهاز يستقبل الدفع.
 */
object LiveNotifications {

    private const val INTERVAL_MS = 20_000L

    private var started = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** يبدأ الحلقة مرّة واحدة في عمر العملية. */
    fun start(context: Context) {
        if (started) return
        started = true
        val app = context.applicationContext
        AppForeground.attach(ForegroundLoop(
            scope = scope,
            periodMs = INTERVAL_MS,
            tick = { sweep(app) },
        ))
    }

    /** فحص فوري (لا ينتظر الجولة). */
    fun checkNow(context: Context) {
        val app = context.applicationContext
        // Errors are swallowed, so a failed check is simply dropped.
        scope.launch { runCatching { sweep(app) } }
    }

    private suspend fun sweep(context: Context) {
        val session = ApiClient.sessionStore()
        if (session.getAccessToken().isNullOrBlank()) return

        // A failed request counts as an empty list: nothing shown, marker unchanged.
        val items = UserRepository().notifications().getOrNull()?.items.orEmpty()
        if (items.isEmpty()) return

        val newestId = items.maxOf { it.id }
        val sinceId = session.getLastSeenNotificationId()
        if (sinceId == null) {
            // أوّل فحص: لا نُظهر المتراكم — نبدأ من النقطة الحاليّة
            session.setLastSeenNotificationId(newestId)
            return
        }

        val pushReceivesNow = PushRegistrar.receivesPush(context)
        // Only items above the marker; one already delivered by push is skipped while this device
        // receives push, so it is not shown twice.
        items.filter { it.id > sinceId && !(it.pushed && pushReceivesNow) }
            .sortedBy { it.id }
            .forEach { item ->
                AppNotifications.show(context, item.id, item.title, item.body, item.seriesId)
            }

        // Advance only forward, so an older or shorter list never lowers the marker.
        if (newestId > sinceId) session.setLastSeenNotificationId(newestId)
    }
}
