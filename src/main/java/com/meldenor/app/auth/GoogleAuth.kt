/*
 * Fetches a Google ID token through Credential Manager: callers set clientId first, then call
 * idToken with an Activity context, and only a custom credential of the Google ID token type is
 * unwrapped.
 */
package com.meldenor.app.auth

import android.app.Activity
import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Google Sign-In عبر Credential Manager. يجب ضبط clientId قبل طلب الرمز.
 */
object GoogleAuth {
    /**
     * Volatile so a value set on one thread is seen by idToken on another; blank means not
     * configured.
     */
    @Volatile var clientId: String = ""

    val available: Boolean get() = clientId.isNotBlank()

    suspend fun idToken(context: Context): String {
        require(available) { "لم يُضبط معرّف Google بعد." }
        val option = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        // A non-Activity context throws IllegalStateException before any credential request is
        // made.
        val activity = context as? Activity
            ?: error("يحتاج اختيار الحساب إلى شاشة فعّالة.")
        val response = CredentialManager.create(context).getCredential(activity, request)
        val credential = response.credential
        // Any other credential type falls through to the error below.
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            return GoogleIdTokenCredential.createFrom(credential.data).idToken
        }
        error("لم يصل رمز من Google.")
    }
}
