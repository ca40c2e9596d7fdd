package com.bridanor.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario

/**
 * Starts MainActivity with the compose clock in the test's hands: the game's menu draws every frame,
 * so compose is never idle while time moves by itself.
 */
fun ComposeTestRule.launchMain(): ActivityScenario<MainActivity> {
    mainClock.autoAdvance = false
    // 3 s of frames, so the first screen is drawn before the test looks at it.
    return ActivityScenario.launch(MainActivity::class.java).also { advance(3_000) }
}

fun ComposeTestRule.advance(millis: Long = 300) {
    // One frame per 16 ms: 300 ms is 18 frames, and under 16 ms no frame moves before waitForIdle.
    repeat((millis / 16).toInt()) { mainClock.advanceTimeByFrame() }
    waitForIdle()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) {
        // 50 ms is 3 frames per poll.
        advance(50)
        onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
