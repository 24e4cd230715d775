// Stand-in for the device that would show this app: it starts MainActivity under Robolectric (the
// host here) against the stub backend (stubs/backend), prints the texts of the first screen and
// writes a picture of it to target/screen.png. In the TV build (-Dflavor=tv) the device is a
// television and the first screen is the pairing screen, printed once it shows its code.
// Run it through the README's start command; it is not one of the tests.
package com.meldenor.stubs.host

import android.graphics.Bitmap
import backend.StubBackend
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onRoot
import com.meldenor.app.DeviceProfile
import com.meldenor.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val rule = createAndroidComposeRule<MainActivity>()

    /** The stub backend starts first and the app's base-URL setting points at it. */
    private val backendRule = object : ExternalResource() {
        override fun before() {
            val server = StubBackend().start()
            System.setProperty("kovi.base_url", server.baseUrl)
            if (DeviceProfile.IS_TV) RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
            println("---- backend: ${server.baseUrl} ----")
        }
    }

    @get:Rule val chain: RuleChain = RuleChain.outerRule(backendRule).around(rule)

    @Test
    fun launch() {
        rule.waitUntil(15_000) { texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
        // The pairing code's QR shows with the code.
        if (DeviceProfile.IS_TV) rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("رمز تسجيل الدخول").fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        println("---- screen texts ----")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- picture: ${out.absolutePath} (${bitmap.width}x${bitmap.height}) ----")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
