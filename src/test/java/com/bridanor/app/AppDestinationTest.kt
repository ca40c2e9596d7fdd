package com.bridanor.app

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.data.repository.RadioRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToneGenerator
import android.media.ToneGenerator

@RunWith(AndroidJUnit4::class)
class AppDestinationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each access reads the application's current repository instead of one captured
     * when the test was built.
     */
    private val repository get() = AgonApplication.gameRepository

    @Before
    fun start() {
        // the radio list is not under test here: no server answers on port 1
        System.setProperty(RadioRepository.BASE_URL_PROPERTY, "http://127.0.0.1:1")
        // After this, time moves only when a test calls advance.
        compose.launchMain()
    }

    private fun ComposeTestRule.click(text: String) {
        // Invokes the click action directly, then gives the new screen 1 s of frames to settle.
        onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        advance(1000)
    }

    private fun ComposeTestRule.shows(text: String) =
        assertTrue(text, onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())

    @Test
    fun eachTabOpensItsScreenAndTheMenuOpensShopAndProfile() {
        compose.shows("KLIK UNTUK MAIN")
        mapOf("Misi" to "MISI & TANTANGAN", "Acara" to "COSMIC CROSSROADS", "Toko" to "TOKO KOSMIK", "Aku" to "PROFIL PEMAIN", "Utama" to "KLIK UNTUK MAIN")
            .forEach { (tab, title) -> compose.click(tab); compose.shows(title) }
        // The starting balance of 2,500 coins is shown on the home screen, and tapping it opens
        // the shop.
        compose.onNodeWithText("2,500").performClick()
        compose.advance()
        compose.shows("TOKO KOSMIK")
        compose.click("Utama")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.advance()
        compose.shows("PROFIL PEMAIN")
    }

    /**
     * The test counts each TONE_DTMF_1 played as one lane change.
     */
    private fun slideTones() = ShadowToneGenerator.getPlayedTones().count { it.type() == ToneGenerator.TONE_DTMF_1 }

    @Test
    fun aRunStartsFromHomeAndReturnsToTheMenu() {
        // Raised before the run starts, so the swipe below is judged at sensitivity 2.
        repository.updateSettings(repository.settings.value.copy(sensitivity = 2f))
        compose.click("KLIK UNTUK MAIN")
        compose.advance(500)
        // The tab bar is gone while a run is on screen.
        assertTrue(compose.onAllNodesWithText("Utama").fetchSemanticsNodes().isEmpty())
        // a short swipe, under the threshold at sensitivity 1, changes lane at 2
        val slides = slideTones()
        // A 35 px swipe to the left from the centre.
        compose.onRoot().performTouchInput { swipeLeft(centerX, centerX - 35f) }
        compose.advance()
        assertEquals(slides + 1, slideTones())
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.advance()
        compose.click("KELUAR KE MENU UTAMA")
        compose.shows("KLIK UNTUK MAIN")
        compose.shows("Utama")
    }

    @Test
    fun buyingACharacterNeedsEnoughCoinsAndSelectingOneChangesTheSelection() {
        compose.click("Toko")
        compose.click("BELI 5000 🪙")
        compose.shows("Koin tidak cukup")
        // The first purchase fails, leaving the balance at 2500.
        assertFalse("phantom" in repository.unlockedCharacters.value)
        assertEquals(2500, repository.coins.value)

        // 2500 + 5000 = 7500, and the 5000 purchase leaves 2500. Buying also selects the
        // character.
        repository.addCoins(5000)
        compose.click("BELI 5000 🪙")
        assertTrue("phantom" in repository.unlockedCharacters.value)
        assertEquals(2500, repository.coins.value)
        assertEquals("phantom", repository.selectedCharacterId.value)

        compose.click("PILIH Nova Runner")
        assertEquals("nova", repository.selectedCharacterId.value)
    }

    @Test
    fun aPowerUpUpgradeSpendsCoins() {
        compose.click("Toko")
        // The first upgrade button: 2500 - 1200 = 1300, MAGNET rises to level 2, and the next
        // price shown is 2400.
        compose.onAllNodesWithText("UPGRADE 1200 🪙")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.advance()
        assertEquals(1300, repository.coins.value)
        assertEquals(2, repository.powerUpLevels.value[PowerUpType.MAGNET])
        compose.shows("UPGRADE 2400 🪙")
    }

    @Test
    fun aCompletedMissionsRewardIsClaimedOnce() {
        // 500 on the "dist" goal completes m_dist_1, whose reward is 600 coins.
        repository.advanceMissionGoal("dist", 500)
        compose.click("Misi")
        compose.click("KLAIM")
        assertEquals(2500 + 600, repository.coins.value)
        assertTrue(repository.missions.value.first { it.id == "m_dist_1" }.isClaimed)
        // A second claim returns false and pays nothing.
        assertFalse(repository.claimMissionReward("m_dist_1"))
    }

    @Test
    fun theDailyRewardIsClaimedOnceADay() {
        compose.onNodeWithContentDescription("Daily Reward").performClick()
        compose.advance()
        // No day is marked claimed before the first claim.
        assertTrue(compose.onAllNodesWithText("✓ KLAIM").fetchSemanticsNodes().isEmpty())
        compose.click("KLAIM HADIAH HARI INI!")
        assertEquals(2500 + 500, repository.coins.value)
        compose.shows("SUDAH DIKLAIM HARI INI")
        assertEquals(1, compose.onAllNodesWithText("✓ KLAIM").fetchSemanticsNodes().size)
        // A second claim the same day returns null and leaves the balance at 3000.
        assertNull(repository.claimDailyReward())
        assertEquals(2500 + 500, repository.coins.value)
    }

    @Test
    fun aClaimedSeasonPassTierShowsAsClaimedAtOnce() {
        compose.click("Acara")
        // The number of claimable tiers, which should drop by one after a claim.
        val claimable = compose.onAllNodesWithText("KLAIM").fetchSemanticsNodes().size
        compose.onAllNodesWithText("KLAIM")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.advance()
        assertEquals(claimable - 1, compose.onAllNodesWithText("KLAIM").fetchSemanticsNodes().size)
        compose.shows("✓ SELESAI")
    }

    @Test
    fun aChangedSettingIsKeptUntilAReset() {
        compose.click("Aku")
        assertTrue(repository.settings.value.sfxEnabled)
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.advance()
        assertFalse(repository.settings.value.sfxEnabled)
        // A freshly built repository reads the persisted value, so the change is saved and not
        // only held in memory.
        assertFalse(GameRepository(ApplicationProvider.getApplicationContext()).settings.value.sfxEnabled)
        compose.click("RESET SEMUA DATA")
        compose.click("YA, RESET")
        assertTrue(repository.settings.value.sfxEnabled)
        // After the reset, a fresh repository and the app's one agree.
        assertEquals(GameRepository(ApplicationProvider.getApplicationContext()).seasonStars.value, repository.seasonStars.value)
    }

    private fun ComposeTestRule.endRun() {
        // The run is left to end by itself, advancing 160 ms per poll until the give-up choice
        // appears.
        waitUntil(60_000) { advance(160); onAllNodesWithText("Tidak, Saya Menyerah").fetchSemanticsNodes().isNotEmpty() }
        click("Tidak, Saya Menyerah")
    }

    @Test
    fun aRunThatEndsShowsItsFiguresOnTheCardThenPlaysAgainOrReturnsToTheMenu() {
        repository.recordGameRun(0, 2975, 0, 0, 0) // 595 XP: the next run levels up
        compose.click("KLIK UNTUK MAIN")
        compose.endRun()
        compose.shows("GAME OVER")
        compose.shows("🔥 NEW RECORD 🔥")
        compose.shows("%,d".format(repository.highScore.value))
        // The run's own distance is the total less the 2975 recorded before it.
        compose.shows("${repository.totalDistance.value - 2975} m")
        // Coins earned = balance - 2500 start - 1000 level-up bonus.
        compose.shows("+${repository.coins.value - 2500 - 1000} 🪙") // less the level-up bonus
        // Level 2 uses up 600 XP. E.g. 595 + 20 earned = 615, which leaves 15, so +20 shows as 15
        // + 600 - 595.
        compose.shows("+${repository.xp.value + 600 - 595} XP")
        compose.shows("🎉 NAIK KE LEVEL 2! (+Hadiah Koin & Gems)")

        compose.click("MAIN LAGI")
        // "MAIN LAGI" starts a new run straight away.
        assertTrue(compose.onAllNodesWithText("GAME OVER").fetchSemanticsNodes().isEmpty())
        compose.endRun()
        compose.click("MENU UTAMA")
        compose.shows("KLIK UNTUK MAIN")
    }
}
