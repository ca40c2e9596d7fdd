package com.bridanor.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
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
        const val FIRST = "إذاعة عبدالباسط عبدالصمد"
        const val OTHER = "إذاعة ماهر المعيقلي"

        @BeforeClass @JvmStatic
        fun startStub() { stub = RadioApiStub.start() }

        @AfterClass @JvmStatic
        fun stopStub() { stub.stop() }
    }

    private fun launch(base: String = stub.baseUrl): ActivityScenario<MainActivity> {
        System.setProperty(RadioRepository.BASE_URL_PROPERTY, base)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun ComposeTestRule.openRadios() {
        onNodeWithContentDescription("الإذاعات").performClick()
    }

    private fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
        waitUntil(10_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startShowsTheClockAndTheStubsRadios() {
        launch()
        compose.waitForText(FIRST)
        compose.waitUntil(5_000) { Regex("\\d\\d:\\d\\d").matches(compose.clockText()) }
        compose.openRadios()
        listOf(FIRST, "إذاعة مشاري العفاسي", OTHER, "إذاعة تفسير القرآن", "إذاعة الأذكار").forEach {
            compose.onAllNodesWithText(it).fetchSemanticsNodes().let { nodes -> assertTrue(it, nodes.isNotEmpty()) }
        }
    }

    @Test
    fun playingARadioGivesThePlayerItsUrlAndPlays() {
        launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        compose.onNodeWithText(OTHER).performClick()
        compose.waitForIdle()
        val player = AgonApplication.exoPlayer
        assertEquals("${stub.baseUrl}/stream/3", player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(player.playWhenReady)
        compose.onNodeWithContentDescription("إيقاف مؤقت").performClick()
        compose.waitForIdle()
        assertTrue(!player.playWhenReady)
    }

    @Test
    fun searchNarrowsTheList() {
        launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        compose.onNodeWithTag("search").performTextInput("المعيقلي")
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText(OTHER).fetchSemanticsNodes().isNotEmpty())
        assertTrue(compose.onAllNodesWithText("إذاعة الأذكار").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aFavoriteIsKeptAfterTheActivityIsRecreated() {
        val scenario = launch()
        compose.openRadios()
        compose.waitForText(OTHER)
        val before = compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size
        compose.onAllNodesWithContentDescription("أضف إلى المفضلة")[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size == before + 1 }
        scenario.recreate()
        compose.openRadios()
        compose.waitForText(OTHER)
        assertEquals(before + 1, compose.onAllNodesWithContentDescription("أزل من المفضلة").fetchSemanticsNodes().size)
    }

    @Test
    fun englishSwitchesTheTextsAndTheDirection() {
        launch()
        compose.waitForText(FIRST)
        val width = compose.onRoot().fetchSemanticsNode().size.width
        assertTrue(compose.onNodeWithTag("clock").fetchSemanticsNode().positionInRoot.x > width / 2)
        compose.openRadios()
        compose.onNodeWithText("English").performScrollTo().performClick()
        compose.waitForText("Settings")
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitForIdle()
        assertTrue(compose.onNodeWithTag("clock").fetchSemanticsNode().positionInRoot.x < width / 2)
        compose.openRadiosIn("Radios")
        compose.onNodeWithText("العربية").performScrollTo().performClick()
        compose.waitForText("الإعدادات")
    }

    private fun ComposeTestRule.openRadiosIn(label: String) = onNodeWithContentDescription(label).performClick()

    @Test
    fun theErrorStateShowsItsMessageWhenTheApiCannotBeReached() {
        launch(base = "http://127.0.0.1:1")
        compose.openRadios()
        compose.waitForText("تعذر تحميل الإذاعات: ", substring = true)
    }

    private fun ComposeTestRule.clockText(): String =
        onNodeWithTag("clock").fetchSemanticsNode().config
            .getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() }
            .joinToString("")
}
