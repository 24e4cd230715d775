/*
 * Checks two account rules under Robolectric against the stub backend: the subscription predicate,
 * and how the avatar upload reacts to a file that does not decode as an image. The backend rule
 * signs the fresh user in before each test. The upload test then checks three things: the UI state
 * values, the toast, and the stub server's stored avatars.
 */
package com.meldenor.app.account

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.meldenor.app.BackendRule
import com.meldenor.app.PASSWORD
import com.meldenor.app.TestBackend
import com.meldenor.app.freshUser
import com.meldenor.app.ui.components.isSubscribed
import com.meldenor.app.ui.screens.account.pickAndUploadAvatar
import com.meldenor.app.ui.viewmodel.AccountViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The rules the account jobs rest on: who counts as subscribed, and a failed avatar upload. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    /**
     * A new user for this class; the rule below signs in with its email and the shared test
     * password.
     */
    private val user = freshUser("rules")
    @get:Rule val backend = BackendRule(user.email, PASSWORD)
    /**
     * A getter, so each read goes to the current server's state, whatever instance the rule set up
     * for this test.
     */
    private val state get() = TestBackend.server.state

    @Test
    fun subscriptionNeedsAPaidTierAndAFutureExpiry() {
        assertTrue(isSubscribed("premium", "2099-12-31 23:59:59"))
        // A paid tier with no expiry counts as subscribed.
        assertTrue(isSubscribed("premium", null))
        assertFalse(isSubscribed("premium", "2020-01-01 00:00:00"))
        assertFalse(isSubscribed("free", "2099-12-31 23:59:59"))
        // An empty tier is not a paid tier, even with no expiry.
        assertFalse(isSubscribed("", null))
        // An expiry that cannot be parsed as a date counts as not subscribed rather than throwing.
        assertFalse(isSubscribed("premium", "soon"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unreadableImageIsNotUploaded() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The file holds plain text under an image extension, so the image can be opened as a file
        // but not decoded.
        val file = File(context.cacheDir, "broken.jpg").apply { writeText("not an image") }
        val avatarUrl = mutableStateOf<String?>(null)
        // The flag starts true so the assertion below shows that the upload itself clears it on
        // failure.
        val uploading = mutableStateOf(true)
        runBlocking { pickAndUploadAvatar(context, Uri.fromFile(file), AccountViewModel(), avatarUrl, uploading) }
        assertEquals("تعذّرت قراءة الصورة", ShadowToast.getTextOfLatestToast())
        assertFalse(uploading.value)
        assertNull(avatarUrl.value)
        // Read under the state's lock, as the server's other state reads are; no avatar was stored
        // for the user.
        assertNull(synchronized(state) { state.avatars[user.id] })
    }
}
