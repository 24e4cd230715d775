package com.meldenor.app.notifications

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.meldenor.app.support.SupportCenter
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * خدمة رسائل FCM. تُعالج حدثين:
 *   1. [onNewToken] — الرمز تَغيّر. نحفظه ونُرسله إلى الباكند إن أمكن.
 *   2. [onMessageReceived] — رسالة push واردة. نُظهر إشعاراً على الجهاز.
 */
class KoviMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        Log.i(TAG, "رمز جهاز جديد")
        // Stored before the send is launched, since the send receives only the context.
        PushRegistrar.remember(applicationContext, token)
        scope.launch { PushRegistrar.sendIfPossible(applicationContext) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Notification fields win over data fields. The title falls back to "KOVI" and the body to
        // empty.
        val title = message.notification?.title ?: data["title"] ?: "KOVI"
        val body = message.notification?.body ?: data["body"] ?: ""
        val seriesId = data["series_id"]?.toIntOrNull()
        // Without a numeric notification_id, a random id from 1 to 999,999 is used.
        val notifId = data["notification_id"]?.toIntOrNull() ?: Random.nextInt(1, 1_000_000)
        AppNotifications.ensureChannel(applicationContext)
        AppNotifications.show(applicationContext, notifId, title, body, seriesId)
        // نُحدّث بيانات الدعم في الخلفية إن كان الإشعار عن الدعم.
        if (data["kind"] == "support") {
            // Refresh errors are swallowed here.
            scope.launch { runCatching { SupportCenter.refresh() } }
        }
    }

    private companion object {
        const val TAG = "KoviPush"
    }
}
