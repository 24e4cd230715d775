package com.meldenor.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeStartTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun startsOnWelcomeWithoutSession() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("ابدأ الآن").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("ابدأ الآن").assertExists()
        compose.onNodeWithText("تسجيل الدخول").assertExists()
    }
}
