package com.bridanor.app

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

@RunWith(AndroidJUnit4::class)
class AppDestinationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repository get() = AgonApplication.gameRepository

    @Before
    fun start() {
        // the radio list is not under test here: no server answers on port 1
        System.setProperty(RadioRepository.BASE_URL_PROPERTY, "http://127.0.0.1:1")
        compose.launchMain()
    }

    private fun ComposeTestRule.click(text: String) {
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
        compose.onNodeWithText("2,500").performClick()
        compose.advance()
        compose.shows("TOKO KOSMIK")
        compose.click("Utama")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.advance()
        compose.shows("PROFIL PEMAIN")
    }

    @Test
    fun aRunStartsFromHomeAndReturnsToTheMenu() {
        compose.click("KLIK UNTUK MAIN")
        compose.advance(500)
        assertTrue(compose.onAllNodesWithText("Utama").fetchSemanticsNodes().isEmpty())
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
        assertFalse("phantom" in repository.unlockedCharacters.value)
        assertEquals(2500, repository.coins.value)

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
        compose.onAllNodesWithText("UPGRADE 1200 🪙")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.advance()
        assertEquals(1300, repository.coins.value)
        assertEquals(2, repository.powerUpLevels.value[PowerUpType.MAGNET])
        compose.shows("UPGRADE 2400 🪙")
    }

    @Test
    fun aCompletedMissionsRewardIsClaimedOnce() {
        repository.advanceMissionGoal("dist", 500)
        compose.click("Misi")
        compose.click("KLAIM")
        assertEquals(2500 + 600, repository.coins.value)
        assertTrue(repository.missions.value.first { it.id == "m_dist_1" }.isClaimed)
        assertFalse(repository.claimMissionReward("m_dist_1"))
    }

    @Test
    fun theDailyRewardIsClaimedOnceADay() {
        compose.onNodeWithContentDescription("Daily Reward").performClick()
        compose.advance()
        compose.click("KLAIM HADIAH HARI INI!")
        assertEquals(2500 + 500, repository.coins.value)
        compose.shows("SUDAH DIKLAIM HARI INI")
        assertNull(repository.claimDailyReward())
        assertEquals(2500 + 500, repository.coins.value)
    }

    @Test
    fun aChangedSettingIsKept() {
        compose.click("Aku")
        assertTrue(repository.settings.value.musicEnabled)
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.advance()
        assertFalse(repository.settings.value.musicEnabled)
        assertFalse(GameRepository(ApplicationProvider.getApplicationContext()).settings.value.musicEnabled)
    }
}
