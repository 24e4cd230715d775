package com.meldenor.app.auth

import android.content.Context
import com.meldenor.app.data.api.ApiClient
import com.meldenor.app.data.repository.AuthRepository
import kotlinx.coroutines.withTimeoutOrNull

object TvSubscriptionPolicy {
    private const val PREFS = "kovi_tv_policy"
    private const val KEY_SIGNED_OUT = "signed_out_for_subscription_v46"

    /**
     * يُنفَّذ مرة واحدة فقط. إذا وُجدت جلسة محفوظة يُسجَّل الخروج ويُمسح التوكن،
     * ثم يُحفظ أن العملية تمّت حتى لا تتكرر.
     */
    suspend fun signOutOnce(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_SIGNED_OUT, false)) return

        val store = ApiClient.sessionStore()
        // Either token alone counts as a session, so a leftover refresh token still triggers
        // logout.
        val hadSession = !store.getAccessToken().isNullOrBlank() || !store.getRefreshToken().isNullOrBlank()
        if (hadSession) {
            // نمحو الجلسة محلياً حتى لو تعذّر إبطالها خادمياً.
            withTimeoutOrNull(6_000) { runCatching { AuthRepository().logout() } }
            runCatching { store.clear() }
        }
        // Set even when logout timed out or failed; commit writes synchronously so the flag
        // persists before returning.
        prefs.edit().putBoolean(KEY_SIGNED_OUT, true).commit()
    }
}
