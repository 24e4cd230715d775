package com.meldenor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

/** Applies a [SessionStore.setLastSeenNotificationId] edit — record the last-seen id. */
internal fun setLastSeenNotificationIdEdit(p: MutablePreferences, id: Int) {
    // Always overwrites, so a lower id replaces a higher one.
    p[SessionStore.Keys.LAST_NOTIFICATION] = id
}
