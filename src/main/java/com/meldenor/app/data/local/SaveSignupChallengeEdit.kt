/*
 * Records a pending signup in one preferences edit: the email is always written, the challenge
 * written or removed.
 */
package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Applies a [SessionStore.saveSignupChallenge] edit — persist or clear the challenge. */
internal fun saveSignupChallengeEdit(
    p: MutablePreferences,
    email: String,
    challenge: String?,
) {
    p[SessionStore.Keys.SIGNUP_EMAIL] = email.trim().lowercase()
    if (challenge != null) p[SessionStore.Keys.SIGNUP_CHALLENGE] = challenge
    else p.remove(SessionStore.Keys.SIGNUP_CHALLENGE)
}
