package com.meldenor.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelcomeStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnWelcomeWithoutSession() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("ابدأ الآن").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("ابدأ الآن").assertExists()
        rule.onNodeWithText("تسجيل الدخول").assertExists()
    }
}
