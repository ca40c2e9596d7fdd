/*
 * UI tests for MainActivity, run against one RadioApiStub that is shared by the whole class. The
 * stub starts once before the first test and stops after the last. Each test sets the base-URL
 * property, launches through launchMain so the test owns the compose clock, then moves time with
 * advance or waitForText before asserting. The tests cover the clock, the radios sheet, playback
 * through AgonApplication.exoPlayer, the daily quote and zikr counter, search, favorites kept
 * across recreation, switching language and layout direction, and the error shown when the API
 * cannot be reached.
 */
package com.bridanor.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bridanor.app.data.model.AppData
import com.bridanor.app.data.repository.RadioRepository
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.radioapi.RadioApiStub

@RunWith(AndroidJUnit4::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        private lateinit var stub: RadioApiStub
        // Waiting for this name is how the tests know the stub's list has arrived.
        const val FIRST = "إذاعة عبدالباسط عبدالصمد"
        const val OTHER = "إذاعة ماهر المعيقلي"

        @BeforeClass @JvmStatic
        fun startStub() { stub = RadioApiStub.start() }

        @AfterClass @JvmStatic
        fun stopStub() { stub.stop() }
    }

    /**
     * Defaults to the shared stub; the error test passes an address nothing listens on.
     */
    private fun launch(base: String = stub.baseUrl): ActivityScenario<MainActivity> {
        System.setProperty(RadioRepository.BASE_URL_PROPERTY, base)
        return compose.launchMain()
    }

    private fun ComposeTestRule.openRadios() {
        onNodeWithContentDescription("الإذاعات").performClick()
        advance()
    }

    @Test
    fun startShowsTheClockAndTheStubsRadios() {
        launch()
        compose.waitForText(FIRST)
        // Regex.matches needs the whole text to fit, so the clock must read exactly like "09:41".
        assertTrue(Regex("\\d\\d:\\d\\d").matches(compose.clockText()))
        compose.openRadios()
        listOf(FIRST, "إذاعة مشاري العفاسي", OTHER, "إذاعة تفسير القرآن", "إذاعة الأذكار").forEach {
            // The radio's name is the failure message, so a failing run names the missing entry.
            compose.onAllNodesWithText(it).fetchSemanticsNodes().let { nodes -> assertTrue(it, nodes.isNotEmpty()) }
        }
    }

    @Test
    fun playingARadioGivesThePlayerItsUrlAndPlays() {
        launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        compose.onNodeWithText(OTHER).performClick()
        compose.advance()
        val player = AgonApplication.exoPlayer
        // The player must hold the stub's stream URL for this radio, compared as a string.
        assertEquals("${stub.baseUrl}/stream/3", player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.playWhenReady)
        // Tapping the pause control must clear playWhenReady.
        compose.onNodeWithContentDescription("إيقاف مؤقت").performClick()
        compose.advance()
        assertTrue(!player.playWhenReady)
    }

    @Test
    fun aSecondAndAThirdRadioKeepPlayingAndAPlayerPauseShowsPlay() {
        launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        val player = AgonApplication.exoPlayer
        // Each tap switches to another radio while one is already playing. After a second, the
        // player must still be set to play and the pause control must be on screen.
        listOf(OTHER, "إذاعة مشاري العفاسي", "إذاعة تفسير القرآن").forEach { name ->
            compose.onNodeWithText(name).performClick()
            compose.advance(1_000)
            assertTrue(name, player.playWhenReady)
            compose.onNodeWithContentDescription("إيقاف مؤقت").assertExists(name)
        }
        // the stub's stream loads over HTTP on the player's own thread: a pause is heard only once it plays
        compose.waitUntil(10_000) { compose.advance(50); player.isPlaying }
        // The pause goes to the player directly, not through the UI, so the check below shows the
        // controls follow the player's own state.
        player.pause()
        compose.advance()
        compose.onNodeWithContentDescription("تشغيل").assertExists()
    }

    @Test
    fun theSheetShowsTheDaysQuoteAndATapCountsAZikrUpToItsCount() {
        launch()
        compose.openRadios()
        // Exactly one of all the daily quotes is on screen.
        assertEquals(1, AppData.dailyQuotes.count { compose.onAllNodesWithText(it.text).fetchSemanticsNodes().isNotEmpty() })
        val zikr = compose.onNodeWithText("باسمك اللهم أموت وأحيا")
        zikr.assertTextContains("0/1")
        // Two taps on a zikr whose count is 1 still leave "1/1", so the counter stops at its
        // target.
        repeat(2) { zikr.performSemanticsAction(SemanticsActions.OnClick); compose.advance() }
        zikr.assertTextContains("1/1")
    }

    @Test
    fun searchNarrowsTheList() {
        launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        compose.onNodeWithTag("search").performTextInput("المعيقلي")
        compose.advance()
        assertTrue(compose.onAllNodesWithText(OTHER).fetchSemanticsNodes().isNotEmpty())
        assertTrue(compose.onAllNodesWithText("إذاعة الأذكار").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aFavoriteIsKeptAfterTheActivityIsRecreated() {
        val scenario = launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        // Counting first keeps the check relative, whatever favorites earlier runs left behind.
        val before = compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size
        compose.onAllNodesWithContentDescription("أضف إلى المفضلة")[0].performClick()
        // The test polls until exactly one more remove-favorite control appears before recreating
        // the activity.
        compose.waitUntil(5_000) { compose.advance(50); compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size == before + 1 }
        scenario.recreate()
        compose.advance()
        compose.openRadios()
        compose.waitForText(OTHER)
        assertEquals(before + 1, compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size)
    }

    @Test
    fun englishSwitchesTheTextsAndTheDirection() {
        launch()
        compose.waitForText(FIRST)
        val width = compose.onRoot().fetchSemanticsNode().size.width
        // In the Arabic start, the clock sits right of the middle; after switching to English it
        // must move to the left half.
        assertTrue(compose.onNodeWithTag("clock").fetchSemanticsNode().positionInRoot.x > width / 2)
        compose.openRadios()
        compose.onNodeWithText("English").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Settings")
        compose.onNodeWithContentDescription("Close").performClick()
        compose.advance()
        assertTrue(compose.onNodeWithTag("clock").fetchSemanticsNode().positionInRoot.x < width / 2)
        // After the switch, the radios button's description is the English label.
        compose.openRadiosIn("Radios")
        compose.onNodeWithText("العربية").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("الإعدادات")
    }

    private fun ComposeTestRule.openRadiosIn(label: String) = onNodeWithContentDescription(label).performClick().also { advance() }

    @Test
    fun theErrorStateShowsItsMessageWhenTheApiCannotBeReached() {
        // Nothing listens on port 1 of the loopback address, so loading fails and the sheet shows
        // the message prefix.
        launch(base = "http://127.0.0.1:1")
        compose.openRadios()
        compose.waitForText("تعذر تحميل الإذاعات: ", substring = true)
    }

    /**
     * Joins the clock node's text list; a node without text gives "".
     */
    private fun ComposeTestRule.clockText(): String =
        onNodeWithTag("clock").fetchSemanticsNode().config
            .getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() }
            .joinToString("")
}
