/*
 * Tests GameRepository's saved progress against a cleared preferences file. The starting state is
 * 2500 coins, 150 gems, 18 season stars and the "nova" character. The tests cover run records,
 * spending and unlocks, missions, daily rewards and the season pass. Persistence is checked by
 * building a second repository on the same context and reading its values.
 */
package com.bridanor.app.game

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.repository.GameRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The game needs no application class of its own
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("cosmic_runner_prefs", Context.MODE_PRIVATE)
    private lateinit var repo: GameRepository

    @Before
    fun setUp() {
        prefs.edit().clear().commit()
        repo = GameRepository(context)
    }

    @Test
    fun recordGameRunKeepsHighScoreLevelsUpAndAwardsStars() {
        // XP 2000/5 + 100 + 10000/100 + 2*15 = 630 >= 600: level 2, bonus 1000 coins and 5 gems
        val first = repo.recordGameRun(10000, 2000, 100, 2, 5)
        assertTrue(first.isNewHighScore)
        assertTrue(first.leveledUp)
        assertEquals(2, first.newLevel)
        // 630 XP less the 600 needed for level 2 leaves 30.
        assertEquals(30, repo.xp.value)
        assertEquals(2500 + 100 + 1000, repo.coins.value)
        assertEquals(155, repo.gems.value)
        assertEquals(18 + 5, repo.seasonStars.value)
        // The distance mission stops at 500 progress after this run.
        assertEquals(500, repo.missions.value.first { it.id == "m_dist_1" }.currentProgress)

        val second = repo.recordGameRun(500, 100, 0, 0, 0)
        assertFalse(second.isNewHighScore)
        assertFalse(second.leveledUp)
        assertEquals(10000, second.highScore)
        assertEquals(10000, repo.highScore.value)
        assertEquals(24, repo.seasonStars.value) // at least one star a run
        assertEquals(2, repo.totalRuns.value)
        assertEquals(10000, GameRepository(context).highScore.value)
    }

    @Test
    fun spendingAndUnlockingNeedEnoughCoinsOrGems() {
        assertFalse(repo.spendCoins(3000))
        assertFalse(repo.unlockCharacter("phantom"))
        repo.selectCharacter("phantom")
        // Selecting a locked character keeps "nova", and the failed purchase spends nothing.
        assertEquals("nova", repo.selectedCharacterId.value)
        assertEquals(2500, repo.coins.value)

        assertFalse(repo.unlockBoard("quantum_hyper", useGems = true)) // 200 gems, has 150
        assertEquals(150, repo.gems.value)
        assertFalse(repo.unlockCharacter("unknown"))

        repo.addCoins(3000)
        assertTrue(repo.unlockCharacter("phantom"))
        // 2500 + 3000 − 5000 leaves 500, and the unlocked character is selected at once.
        assertEquals(500, repo.coins.value)
        assertEquals("phantom", repo.selectedCharacter.id)
        assertTrue("phantom" in GameRepository(context).unlockedCharacters.value)

        assertFalse(repo.upgradePowerUp(com.bridanor.app.data.model.PowerUpType.MAGNET)) // costs 1200
        // With 500 coins the 1200-coin upgrade fails, so the magnet keeps its 8 s duration.
        assertEquals(8.0f, repo.getPowerUpDuration(com.bridanor.app.data.model.PowerUpType.MAGNET))
    }

    @Test
    fun missionsAdvanceToTargetAndPayOnce() {
        assertFalse(repo.claimMissionReward("m_coin_1"))
        repo.advanceMissionGoal("coin", 400)
        val done = repo.missions.value.first { it.id == "m_coin_1" }
        // Advancing by 400 stops at the mission's target of 150 and marks it completed.
        assertEquals(150, done.currentProgress)
        assertTrue(done.isCompleted)

        assertTrue(repo.claimMissionReward("m_coin_1"))
        assertEquals(2500 + 800, repo.coins.value)
        assertEquals(150 + 10, repo.gems.value)
        assertEquals(200, repo.xp.value)
        // A second claim of a paid mission fails, so each reward pays once.
        assertFalse(repo.claimMissionReward("m_coin_1"))
        assertFalse(repo.claimMissionReward("no_such_mission"))

        val reloaded = GameRepository(context).missions.value.first { it.id == "m_coin_1" }
        assertTrue(reloaded.isClaimed)
    }

    @Test
    fun dailyRewardOncePerDayAndWeeklyCycle() {
        val day1 = repo.claimDailyReward()!!
        assertEquals(1, day1.day)
        // Day 1 pays 500 coins.
        assertEquals(3000, repo.coins.value)
        assertNull(repo.claimDailyReward())
        // The claim time is saved, so a new repository also refuses a second claim the same day.
        assertNull(GameRepository(context).claimDailyReward())

        val yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000
        prefs.edit().putInt("daily_streak", 7).putLong("last_daily_claim_time", yesterday).commit()
        val next = GameRepository(context)
        val day7 = next.claimDailyReward()!!
        assertEquals(7, day7.day)
        assertEquals(6000, day7.coins)
        assertEquals(80, day7.gems)
        assertEquals("Cosmic Glider Deck", day7.specialItem)
        // Claiming day 7 moves the streak to 8.
        assertEquals(8, next.dailyStreak.value)

        prefs.edit().putLong("last_daily_claim_time", yesterday).commit()
        // From a streak of 8 claimed yesterday, the cycle starts again at day 1.
        assertEquals(1, GameRepository(context).claimDailyReward()!!.day)
    }

    @Test
    fun seasonPassTiersNeedStarsAndVip() {
        // 18 stars at start: tier 3 needs 15, tier 4 needs 20
        assertFalse(repo.claimSeasonPassTier(4, false))
        assertTrue(repo.claimSeasonPassTier(3, false))
        assertEquals(2500 + 1200, repo.coins.value)
        assertEquals(150 + 5, repo.gems.value)
        assertFalse(repo.claimSeasonPassTier(3, false))
        // The VIP side of tier 3 is refused while the pass is locked.
        assertFalse(repo.claimSeasonPassTier(3, true))

        // 155 − 6 leaves 149, one gem short of the 150 the pass takes.
        repo.spendGems(6)
        assertFalse(repo.unlockVipPass())
        assertFalse(repo.isVipPassUnlocked.value)
        repo.addGems(1)
        assertTrue(repo.unlockVipPass())
        assertTrue(repo.isVipPassUnlocked.value)
        assertEquals(0, repo.gems.value)

        assertTrue(repo.claimSeasonPassTier(3, true))
        // The VIP side of tier 3 pays 3000 coins and 45 gems on top.
        assertEquals(2500 + 1200 + 3000, repo.coins.value)
        assertEquals(45, repo.gems.value)
        assertTrue(repo.isPassTierClaimed(3, true))
    }
}
