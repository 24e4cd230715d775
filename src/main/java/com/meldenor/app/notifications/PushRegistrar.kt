package com.meldenor.app.notifications

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * تسجيل جهاز المستخدم لتلقّي إشعارات الدفع (FCM).
 *
 * يُحفظ الرمز محلياً أولاً، ثم يُرسَل للخادم متى توفّر رمز جلسة.
 */
object PushRegistrar {

    private const val PREFS = "kovi_push"
    private const val KEY_TOKEN = "token"
    private const val KEY_SENT = "sent_for"
    private const val KEY_SENT_AT = "sent_at"
    private const val KEY_SENT_VERSION = "sent_version"

    /** المدة التي يُعاد بعدها إرسال الرمز نفسه. */
    private const val RESEND_AFTER_MS = 24 * 60 * 60 * 1000L
    private const val TRUST_REGISTRATION_MS = 3 * 24 * 60 * 60 * 1000L

    /**
     * True for a new token, after 24 hours, or when sentAt lies in the future (clock moved back).
     * Example: sent at T, same token, now T+23h gives false and T+24h gives true.
     */
    internal fun shouldSend(
        token: String?,
        sentFor: String?,
        sentAt: Long,
        now: Long,
    ): Boolean = !token.isNullOrBlank() &&
        (sentFor != token || now - sentAt >= RESEND_AFTER_MS || sentAt > now)

    private fun appVersion(context: Context): Int = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode is cut to Int. If the lookup fails, the result is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt()
        else @Suppress("DEPRECATION") info.versionCode
    }.getOrDefault(0)

    /** يثق بالتسجيل إن أُرسل الرمز الحالي من الإصدار الحالي خلال مهلة الثقة. */
    fun receivesPush(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = prefs.getString(KEY_TOKEN, null) ?: return false
        if (prefs.getString(KEY_SENT, null) != token) return false
        if (prefs.getInt(KEY_SENT_VERSION, 0) != appVersion(context)) return false
        val age = System.currentTimeMillis() - prefs.getLong(KEY_SENT_AT, 0L)
        // Trusted only for ages from 0 up to just under 3 days. A negative age from a clock set
        // back counts as untrusted.
        return age in 0 until TRUST_REGISTRATION_MS
    }

    /** يحفظ رمزاً محلياً لم يُسجَّل على الخادم بعد. */
    fun remember(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_TOKEN, token)
            .remove(KEY_SENT)
            .apply()
    }

    /** يجلب رمز FCM الحالي ويحفظه ثم يحاول إرساله للخادم. */
    fun register(context: Context) {
        val app = context.applicationContext
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                if (!token.isNullOrBlank()) {
                    remember(app, token)
                    // محاولة فورية للإرسال.
                    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                        sendIfPossible(app)
                    }
                }
            }
            .addOnFailureListener {
                Log.w("KoviPush", "تعذّر جلب الرمز: ${it.message}")
            }
    }

    /**
     * يُرسل الرمز المخزّن للخادم إن اختلف عن آخر رمز مُرسَل، أو تغيّر إصدار التطبيق،
     * أو مضت مدة إعادة الإرسال.
     */
    suspend fun sendIfPossible(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = prefs.getString(KEY_TOKEN, null) ?: return
        // لا إرسال بلا رمز جلسة.
        if (ApiClient.sessionStore().getAccessToken().isNullOrBlank()) return

        val version = appVersion(context)
        val sentVersion = prefs.getInt(KEY_SENT_VERSION, 0)
        // A version change skips this check and always resends, even for an unchanged token.
        if (sentVersion == version) {
            val sentFor = prefs.getString(KEY_SENT, null)
            val sentAt = prefs.getLong(KEY_SENT_AT, 0L)
            if (!shouldSend(token, sentFor, sentAt, System.currentTimeMillis())) return
        }

        val result = UserRepository().registerPushToken(token)
        // The time and version are stored only on success, so a failed attempt is retried on the
        // next call.
        if (result.isSuccess) {
            prefs.edit()
                .putString(KEY_SENT, token)
                .putLong(KEY_SENT_AT, System.currentTimeMillis())
                .putInt(KEY_SENT_VERSION, version)
                .apply()
        } else {
            Log.w("KoviPush", "تعذّر تسجيل الرمز: ${result.exceptionOrNull()?.message}")
        }
    }

    /** يُلغي ربط الرمز المخزّن بالحساب على الخادم. */
    suspend fun unregister(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val token = prefs.getString(KEY_TOKEN, null) ?: return
        runCatching { UserRepository().removePushToken(token) }
        // The marker is cleared even if removal failed. The token is kept, so a later
        // sendIfPossible registers it again.
        prefs.edit().remove(KEY_SENT).apply()
    }
}
