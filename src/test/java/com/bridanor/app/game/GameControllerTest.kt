/*
 * Drives GameController frame by frame on hand-built track segments. Every step is update(0.05 s)
 * on a 1080x1920 screen, so 20 steps make one second. setUp clears the saved game preferences and
 * starts a new game. track then replaces all active segments with one segment holding only the
 * given obstacles, coins and power-ups, so each test sees exactly the objects it placed. The tests
 * cover scoring and distance, pickups and coin doubling, beam and block collisions, shield, jet
 * boost and revive, drone patrol timing, and whether particle and shadow drawing follows the
 * settings.
 */
package com.bridanor.app.game

import android.app.Application
import android.content.Context
import android.graphics.Paint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.game.engine.CollectibleCoin
import com.bridanor.app.game.engine.CollectiblePowerUp
import com.bridanor.app.game.engine.Obstacle
import com.bridanor.app.game.engine.ObstacleType
import com.bridanor.app.game.engine.TrackSegment
import com.bridanor.app.game.engine.Vector3
import com.bridanor.app.game.logic.GameController
import com.bridanor.app.game.logic.GamePlayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The game needs no application class of its own
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameControllerTest {
    private lateinit var repo: GameRepository
    private lateinit var game: GameController

    @Before
    fun setUp() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // Clearing the file gives every test the default coins, settings and power-up durations.
        context.getSharedPreferences("cosmic_runner_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        repo = GameRepository(context)
        game = GameController(repo, GameAudioManager(repo))
        game.startNewGame()
    }

    private fun track(
        obstacles: List<Obstacle> = emptyList(),
        coins: List<CollectibleCoin> = emptyList(),
        powerUps: List<CollectiblePowerUp> = emptyList()
    ) {
        // Clearing first removes the segments startNewGame generated, so nothing unplanned lies
        // ahead.
        game.activeSegments.clear()
        game.activeSegments.add(TrackSegment(1, 0f, 500f, obstacles, coins, powerUps, emptyList()))
    }

    private fun block(z: Float) = Obstacle(1, ObstacleType.CYBER_BLOCK, Vector3(0f, 0f, z), 0)

    private fun step() = game.update(0.05f, 1080f, 1920f)

    @Test
    fun scoringRunsWithSpeedAndScoreBoost() {
        track()
        assertEquals(GamePlayState.PLAYING, game.playState.value)
        repeat(20) { step() }
        val plain = game.score.value
        assertTrue(plain in 15..16) // 19 m/s * 0.8 for 1 s: the fractions of the frames add up
        game.activatePowerUp(PowerUpType.SCORE_5X)
        repeat(20) { step() }
        // The second second, under SCORE_5X, must score about five times the first, within 0.3.
        assertEquals(5f, (game.score.value - plain).toFloat() / plain, 0.3f)
        repeat(20) { step() }
        // Distance is the runner's z truncated to whole meters; after 3 s it is at least 38.
        assertEquals(game.playerPos.z.toInt(), game.distanceMeters.value)
        assertTrue(game.distanceMeters.value >= 38)

        game.pauseGame()
        val paused = game.score.value
        // A frame while paused leaves the score unchanged.
        step()
        assertEquals(paused, game.score.value)
    }

    @Test
    fun pickupsCollectCoinsAndActivatePowerUps() {
        val coin = CollectibleCoin(1, Vector3(0f, 0.5f, 1f), 0)
        val pup = CollectiblePowerUp(2, PowerUpType.COIN_2X, Vector3(0f, 1f, 1f), 0)
        // This coin lies 2.5 to the side, outside the pickup reach, while the others sit at x 0
        // just ahead.
        val far = CollectibleCoin(3, Vector3(2.5f, 0.5f, 1f), 1)
        track(coins = listOf(coin, far), powerUps = listOf(pup))
        step()
        assertTrue(coin.isCollected)
        assertFalse(far.isCollected)
        assertEquals(1, game.coinsCollected.value)
        assertEquals(repo.getPowerUpDuration(PowerUpType.COIN_2X), game.activePowerUps.value[PowerUpType.COIN_2X]!!.totalSec)
        assertEquals(1, game.powerupsPickedCount)

        // The coin is placed 1 m ahead of wherever the runner now is. With COIN_2X active it
        // counts 2, so the total becomes 1 + 2 = 3.
        val doubled = CollectibleCoin(4, Vector3(0f, 0.5f, game.playerPos.z + 1f), 0)
        track(coins = listOf(doubled))
        step()
        assertEquals(1 + 2, game.coinsCollected.value)
    }

    /** An energy beam as the track generator makes it, moved into the runner's lane just ahead. */
    private fun beamAhead(): Obstacle =
        generateSequence { game.trackGenerator.generateNextSegment(0f) }.flatMap { it.obstacles.asSequence() }
            .first { it.type == ObstacleType.HIGH_ENERGY_BEAM }
            .apply { position = Vector3(0f, position.y, 1f) }

    @Test
    fun anEnergyBeamHitsAStandingRunnerAndASlidingOnePassesUnderIt() {
        // The beam comes from the real generator, which keeps its height, and is moved to x 0, 1 m
        // ahead. A standing runner hits it and the game waits for a revive.
        track(obstacles = listOf(beamAhead()))
        step()
        assertEquals(GamePlayState.REVIVE_WAITING, game.playState.value)

        game.startNewGame()
        track(obstacles = listOf(beamAhead()))
        // Sliding before the frame lets the runner pass under the same beam.
        game.swipeDown()
        step()
        assertEquals(GamePlayState.PLAYING, game.playState.value)
    }

    @Test
    fun aPatrollingDroneMovesByTimeNotByFrames() {
        // At z 400 the drone is far out of reach, so only its patrol movement is measured.
        val drone = Obstacle(1, ObstacleType.PATROL_DRONE, Vector3(0f, 0f, 400f), 0, patrolSpeed = 2.5f)
        track(obstacles = listOf(drone))
        repeat(10) { step() } // half a second at 20 frames a second
        // 2.5 per second times 0.5 s gives 1.25, however many frames make up that time.
        assertEquals(1.25f, drone.patrolOffset, 0.001f)
    }

    /** Ovals and circles of one frame of the world, drawn as GameScreen draws it: the shadow is an oval, a particle a circle. */
    private fun drawnOvalsAndCircles(): Pair<Int, Int> {
        var ovals = 0
        var circles = 0
        // A platform Canvas that only counts oval and circle calls.
        val canvas = object : android.graphics.Canvas() {
            override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { ovals++ }
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { circles++ }
        }
        // Draws one frame at density 1 on the full screen size, passing the saved dynamicShadows
        // flag the way the game screen does.
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(canvas), Size(1080f, 1920f)) {
            game.worldRenderer.renderWorld(
                this, game.camera, game.activeSegments, game.playerPos, game.selectedCharacter, emptySet(), false,
                game.currentSpeed, game.globalTime, 1080f, 1920f, repo.settings.value.dynamicShadows
            )
        }
        return ovals to circles
    }

    private fun drawnAfterACoin(): Pair<Int, Int> {
        // A fresh controller starts without earlier particles, and collecting one coin in one step
        // gives a single burst to count.
        game = GameController(repo, GameAudioManager(repo))
        game.startNewGame()
        track(coins = listOf(CollectibleCoin(1, Vector3(0f, 0.5f, 1f), 0)))
        step()
        return drawnOvalsAndCircles()
    }

    @Test
    fun particleEffectsAndDynamicShadowsFollowTheSettings() {
        val (ovals, circles) = drawnAfterACoin()
        // Turning both effects off must remove one oval, the runner's shadow.
        repo.updateSettings(repo.settings.value.copy(particleFX = false, dynamicShadows = false))
        val (ovalsOff, circlesOff) = drawnAfterACoin()
        assertEquals(ovals - 1, ovalsOff)
        assertEquals(circles - 10, circlesOff) // the coin's burst
    }

    @Test
    fun collisionEndsRunUnlessShieldedOrBoosted() {
        track(obstacles = listOf(block(1f)))
        step()
        assertEquals(GamePlayState.REVIVE_WAITING, game.playState.value)
        // Reviving resumes play with a running invulnerability timer.
        game.revivePlayer()
        assertEquals(GamePlayState.PLAYING, game.playState.value)
        assertTrue(game.invulnerabilityTimer > 0f)

        game.startNewGame()
        game.activatePowerUp(PowerUpType.SHIELD)
        track(obstacles = listOf(block(1f)))
        step()
        assertEquals(GamePlayState.PLAYING, game.playState.value)
        // The shield absorbs the hit and is used up.
        assertFalse(PowerUpType.SHIELD in game.activePowerUps.value)

        game.startNewGame()
        game.activatePowerUp(PowerUpType.JET_BOOST)
        val boosted = block(1.5f)
        track(obstacles = listOf(boosted))
        step()
        assertEquals(GamePlayState.PLAYING, game.playState.value)
        // Under jet boost the block is knocked away to y -100 instead of ending the run.
        assertEquals(-100f, boosted.position.y)

        game.startNewGame()
        val summary = game.triggerGameOver()
        assertEquals(GamePlayState.GAME_OVER, game.playState.value)
        // Ending a run records its score as the high score and counts one run.
        assertEquals(summary.score, repo.highScore.value)
        assertEquals(1, repo.totalRuns.value)
    }
}
