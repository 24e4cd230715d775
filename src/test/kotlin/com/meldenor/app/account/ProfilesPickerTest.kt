package com.meldenor.app.account

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meldenor.app.BackendRule
import com.meldenor.app.MainActivity
import com.meldenor.app.ui.screens.profiles.ProfilesScreen
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E5: nothing in the app opens the picker, so the test shows it in the activity as its route does. */
@RunWith(RobolectricTestRunner::class)
class ProfilesPickerTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    @Test
    fun pickingAProfileGoesOn() {
        var picked = false
        compose.activity.setContent { ProfilesScreen(onProfilePicked = { picked = true }) }
        compose.onNodeWithText("من الذي يشاهد الآن؟").assertExists()
        compose.onNodeWithText("ليلى").performClick()
        compose.waitForIdle()
        assertTrue(picked)
    }
}
