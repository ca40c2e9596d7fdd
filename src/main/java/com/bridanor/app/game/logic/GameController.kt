/*
 * Runs one lane-based running session. The input methods change lane, jump and slide state, and
 * update advances the simulation once per frame while the play state is PLAYING. Each update
 * clamps the frame time, ages power-ups, moves the runner forward and sideways, integrates jump
 * and slide, adds score, recycles track segments, tests pickups and obstacles, then drives the
 * camera and renderer. Counters and power-ups are published through StateFlows for the UI, while
 * the kinematic fields are plain vars shared by input and update. startNewGame must run first; a
 * fatal hit moves to REVIVE_WAITING, which revivePlayer or triggerGameOver resolves.
 */
package com.bridanor.app.game.logic

import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.model.ActivePowerUp
import com.bridanor.app.data.model.GameRunSummary
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.game.engine.BoundingBox3D
import com.bridanor.app.game.engine.Camera3D
import com.bridanor.app.game.engine.Obstacle
import com.bridanor.app.game.engine.TrackGenerator
import com.bridanor.app.game.engine.TrackSegment
import com.bridanor.app.game.engine.Vector3
import com.bridanor.app.game.render.CharacterAnimState
import com.bridanor.app.game.render.World3DRenderer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

/**
 * The tactical brain orchestrating running, collisions, pickups, scoring, and state changes.
 */
class GameController(
    private val repository: GameRepository,
    private val audioManager: GameAudioManager
) {
    // Engine Dependencies
    val camera = Camera3D()
    /**
     * Reset by startNewGame; its laneToX gives the world x that lane changes ease towards and that
     * patrolling obstacles oscillate around.
     */
    val trackGenerator = TrackGenerator()
    val worldRenderer = World3DRenderer()

    // StateFlow for UI Components
    private val _playState = MutableStateFlow(GamePlayState.READY)
    /**
     * Every input method and update return early unless this is PLAYING, so pausing or awaiting a
     * revive freezes the simulation.
     */
    val playState: StateFlow<GamePlayState> = _playState.asStateFlow()

    /**
     * Raised both by the per-frame speed rate in update and by 50 points per coin, or 100 with
     * COIN_2X.
     */
    private val _score = MutableStateFlow(0)
    val score: StateFlow<Int> = _score.asStateFlow()

    private val _distanceMeters = MutableStateFlow(0)
    val distanceMeters: StateFlow<Int> = _distanceMeters.asStateFlow()

    private val _coinsCollected = MutableStateFlow(0)
    val coinsCollected: StateFlow<Int> = _coinsCollected.asStateFlow()

    private val _currentMultiplier = MutableStateFlow(1)
    val currentMultiplier: StateFlow<Int> = _currentMultiplier.asStateFlow()

    /**
     * Keyed by type, so picking up a type that is already active replaces its entry and restarts
     * its timer instead of stacking.
     */
    private val _activePowerUps = MutableStateFlow<Map<PowerUpType, ActivePowerUp>>(emptyMap())
    val activePowerUps: StateFlow<Map<PowerUpType, ActivePowerUp>> = _activePowerUps.asStateFlow()

    /**
     * Entries are mutated in place as their life drains; a new list is published only when one is
     * added or expires.
     */
    private val _recentFloatingTexts = MutableStateFlow<List<FloatingText>>(emptyList())
    val recentFloatingTexts: StateFlow<List<FloatingText>> = _recentFloatingTexts.asStateFlow()

    /**
     * life counts down in seconds of frame time; addFloatingText starts it at 1.2 rather than the
     * default.
     */
    data class FloatingText(
        val id: Long,
        val text: String,
        val colorHex: Long,
        var life: Float = 1.0f
    )

    /**
     * Not reset by startNewGame, so ids keep rising across runs and stay distinct.
     */
    var nextTextId = 1L

    // Internal Simulation State
    var playerPos = Vector3(0f, 0f, 0f)
    var currentLane = 0 // -1 (left), 0 (center), 1 (right)
    var targetX = 0f
    var startX = 0f
    /**
     * Set to 0 by a swipe and raised by 10 per second in update, so a lane change takes about 0.1
     * s.
     */
    var laneTransitionProgress = 1f // 1.0 means arrived

    // Kinematics
    var verticalVelocity = 0f
    var isJumping = false
    /**
     * With the base impulse of 12.5 and no bonus, the apex comes after about 0.35 s at about 2.17
     * units, and landing after about 0.69 s.
     */
    val gravity = -36f
    val jumpImpulse = 12.5f
    
    var isSliding = false
    var slideTimer = 0f
    val slideDuration = 0.85f

    /**
     * 19 is the unscaled speed; update also divides currentSpeed by 19 to set the animation rate.
     */
    var baseForwardSpeed = 19f
    var currentSpeed = 19f
    var invulnerabilityTimer = 0f
    
    // Gameplay metrics
    var powerupsPickedCount = 0
    var obstaclesDodgedCount = 0
    var globalTime = 0f
    var screenShakeTimer = 0f
    private var scoreFraction = 0f // points of the frames so far not yet counted whole

    /**
     * Kept in generation order, so the last entry is taken as the furthest segment ahead.
     */
    var activeSegments = mutableListOf<TrackSegment>()

    var selectedCharacter = repository.selectedCharacter
    var selectedBoard = repository.selectedBoard

    /**
     * Reads the selected character and board first, because the speed and multiplier below are
     * derived from their stats.
     */
    fun startNewGame() {
        selectedCharacter = repository.selectedCharacter
        selectedBoard = repository.selectedBoard
        
        playerPos = Vector3(0f, 0f, 0f)
        currentLane = 0
        targetX = 0f
        startX = 0f
        laneTransitionProgress = 1f
        isJumping = false
        verticalVelocity = 0f
        isSliding = false
        slideTimer = 0f
        invulnerabilityTimer = 0f
        
        // For example, a speedStat of 1.1 with a speedBonus of 1.0 gives a base speed of 20.9.
        baseForwardSpeed = 19f * selectedCharacter.speedStat * selectedBoard.speedBonus
        currentSpeed = baseForwardSpeed

        _score.value = 0
        scoreFraction = 0f
        _distanceMeters.value = 0
        _coinsCollected.value = 0
        // Published as ten times the character multiplier with truncation, e.g. 1.5 becomes 15;
        // the score rate in update uses scoreMultiplier directly, not this value.
        _currentMultiplier.value = (selectedCharacter.scoreMultiplier * 10).toInt()
        _activePowerUps.value = emptyMap()
        _recentFloatingTexts.value = emptyList()
        
        powerupsPickedCount = 0
        obstaclesDodgedCount = 0
        globalTime = 0f
        screenShakeTimer = 0f

        trackGenerator.reset()
        activeSegments.clear()
        // Five segments are generated up front so the track ahead exists before the first update.
        activeSegments.addAll(trackGenerator.generateInitialSegments(5))

        // Places the camera behind and above the origin, looking forward along +z.
        camera.position = Vector3(0f, 3.8f, -6.5f)
        camera.target = Vector3(0f, 1.4f, 14f)

        _playState.value = GamePlayState.PLAYING
    }

    /**
     * Only PLAYING can be paused; calls in any other state are ignored.
     */
    fun pauseGame() {
        if (_playState.value == GamePlayState.PLAYING) {
            _playState.value = GamePlayState.PAUSED
        }
    }

    /**
     * Only PAUSED resumes, so this cannot leave REVIVE_WAITING or GAME_OVER.
     */
    fun resumeGame() {
        if (_playState.value == GamePlayState.PAUSED) {
            _playState.value = GamePlayState.PLAYING
        }
    }

    // Controller Inputs
    fun swipeLeft() {
        if (_playState.value != GamePlayState.PLAYING) return
        // Lanes are limited to -1..1; the new transition starts from the current x, so reversing
        // mid-change eases from where the runner is.
        if (currentLane > -1) {
            currentLane--
            startX = playerPos.x
            targetX = trackGenerator.laneToX(currentLane)
            laneTransitionProgress = 0f
            audioManager.playSlide() // Tactical whoosh
        }
    }

    fun swipeRight() {
        if (_playState.value != GamePlayState.PLAYING) return
        if (currentLane < 1) {
            currentLane++
            startX = playerPos.x
            targetX = trackGenerator.laneToX(currentLane)
            laneTransitionProgress = 0f
            audioManager.playSlide() // Tactical whoosh
        }
    }

    /**
     * A jump is only allowed from the ground, and it cancels any slide in progress.
     */
    fun swipeUp() {
        if (_playState.value != GamePlayState.PLAYING) return
        if (!isJumping) {
            isJumping = true
            isSliding = false
            slideTimer = 0f
            // Character attributes modify jump impulse
            val jumpBonus = selectedCharacter.jumpStat * selectedBoard.jumpBonus
            // For example, a jumpStat of 1.2 and a jumpBonus of 1.0 give a launch velocity of 15.
            verticalVelocity = jumpImpulse * jumpBonus
            audioManager.playJump()
        }
    }

    /**
     * Mid-jump this forces a fast fall; the slide flag is set even while airborne, so its timer
     * runs during the fall and the sliding pose wins.
     */
    fun swipeDown() {
        if (_playState.value != GamePlayState.PLAYING) return
        if (isJumping) {
            // Drop rapidly on down input mid-jump
            verticalVelocity = -28f
        }
        isSliding = true
        slideTimer = slideDuration
        audioManager.playSlide()
    }

    // Main Engine Frame Execution Loop
    fun update(dt: Float, screenWidth: Float, screenHeight: Float) {
        if (_playState.value != GamePlayState.PLAYING) return

        globalTime += dt
        // globalTime takes the raw dt, but physics uses dt clamped to 1..50 ms, so a 200 ms hitch
        // advances the runner only 50 ms.
        val safeDt = dt.coerceIn(0.001f, 0.05f) // clamp to avoid physics explosions

        // 1. Update Power-Up Timers
        updatePowerUps(safeDt)

        // 2. Kinematic Forward Scrolling
        // Progressive speed boosts: runner gets faster as distance travels
        val isJetBoosting = _activePowerUps.value.containsKey(PowerUpType.JET_BOOST)
        
        // Speed gains 1.5 per 350 units travelled; at z = 700 with base 19 that is 22, and
        // JET_BOOST multiplies it to 46.2.
        currentSpeed = if (isJetBoosting) {
            (baseForwardSpeed + (playerPos.z / 350f) * 1.5f) * 2.1f // Speed boost override
        } else {
            baseForwardSpeed + (playerPos.z / 350f) * 1.5f
        }
        
        val dz = currentSpeed * safeDt
        playerPos = playerPos.copy(z = playerPos.z + dz)
        // Distance is the forward position truncated to whole units.
        _distanceMeters.value = playerPos.z.toInt()

        // 3. Smoothly animate Lane Slides (cosine easing)
        if (laneTransitionProgress < 1.0f) {
            laneTransitionProgress = (laneTransitionProgress + safeDt * 10f).coerceAtMost(1f)
            // Cosine smoothing
            val t = laneTransitionProgress
            // The eased fraction is 0 at t = 0, 0.5 at t = 0.5 and 1 at t = 1, so sideways speed
            // is zero at both ends of the change.
            val smoothT = 0.5f - 0.5f * cos(t * PI.toFloat())
            val newX = startX + (targetX - startX) * smoothT
            playerPos = playerPos.copy(x = newX)
        } else {
            // Once arrived, x is pinned to targetX each frame.
            playerPos = playerPos.copy(x = targetX)
        }

        // 4. Update Jump Kinematics
        if (isJumping) {
            verticalVelocity += gravity * safeDt
            val newY = playerPos.y + verticalVelocity * safeDt
            // Landing clamps y to the ground and clears the jump, so a new swipeUp is accepted.
            if (newY <= 0f) {
                playerPos = playerPos.copy(y = 0f)
                isJumping = false
                verticalVelocity = 0f
            } else {
                playerPos = playerPos.copy(y = newY)
            }
        }

        // 5. Update Slide Statuses
        if (isSliding) {
            slideTimer -= safeDt
            // Sparks are spawned only while the runner projects on screen and the particle setting
            // is on.
            if (slideTimer <= 0f) {
                isSliding = false
            } else {
                // Spawn slide particle sparks
                val screenProj = camera.project(playerPos, screenWidth, screenHeight)
                if (screenProj.isVisible && repository.settings.value.particleFX) {
                    worldRenderer.spawnSlideSparks(screenProj.x, screenProj.y)
                }
            }
        }

        // 6. Update Invulnerability (Post-hit blink/shield cooldown)
        if (invulnerabilityTimer > 0f) {
            invulnerabilityTimer = (invulnerabilityTimer - safeDt).coerceAtLeast(0f)
        }

        // 7. Score Points increment dynamically based on current speed
        val hasScoreBoost = _activePowerUps.value.containsKey(PowerUpType.SCORE_5X)
        // For example, speed 20 with no boost and a multiplier of 1 gives 16 points per second,
        // 0.8 per 50 ms frame, so a point lands roughly every other frame.
        val scoreRate = currentSpeed * 0.8f * (if (hasScoreBoost) 5f else 1f) * selectedCharacter.scoreMultiplier
        scoreFraction += scoreRate * safeDt
        _score.value += scoreFraction.toInt()
        // Keeps only the remainder in [0, 1) for the next frame, so fractional points are never
        // lost.
        scoreFraction -= scoreFraction.toInt()

        // 8. Update Camera Shake
        if (screenShakeTimer > 0f) {
            screenShakeTimer = (screenShakeTimer - safeDt).coerceAtLeast(0f)
        }

        // 9. Procedural Track & Obstacle/Coin generation/recycling
        updateTrackSegments()

        // 10. Interaction Collision / Pick-up Evaluation
        checkCollisionsAndPickups(safeDt, screenWidth, screenHeight)

        // 11. Chase Camera follow with lane-change bank and shake
        val tiltVal = if (laneTransitionProgress < 1.0f) {
            (targetX - startX).coerceIn(-1f, 1f)
        } else 0f
        
        // Tilt is the lane delta clamped to ±1 during a change; shake strength is the timer times
        // 8, so a 0.5 s crash shake starts at 4 and fades to 0.
        camera.updateFollow(playerPos, currentSpeed, tiltVal, isJetBoosting, screenShakeTimer * 8.0f, safeDt)

        // 12. Update Character Actor Render Pose / Animation state
        val animState = when {
            // While invulnerable on the ground and not sliding, the plain running pose is forced,
            // suppressing lane-switch poses.
            invulnerabilityTimer > 0f && _playState.value == GamePlayState.PLAYING && !isSliding && !isJumping -> CharacterAnimState.RUNNING
            isSliding -> CharacterAnimState.SLIDING
            isJumping -> CharacterAnimState.JUMPING
            // Lane-switch poses show only for the first 60% of a transition.
            laneTransitionProgress < 0.6f && targetX < startX -> CharacterAnimState.LANE_SWITCH_LEFT
            laneTransitionProgress < 0.6f && targetX > startX -> CharacterAnimState.LANE_SWITCH_RIGHT
            else -> CharacterAnimState.RUNNING
        }
        // The animation rate is speed relative to 19, so faster runs animate faster.
        worldRenderer.update(safeDt, animState, currentSpeed / 19f)

        // Update floating text dissipation
        updateFloatingTexts(safeDt)
    }

    /**
     * Works on a copy so the published map is replaced rather than mutated; when the map is empty
     * and nothing expired, nothing is emitted.
     */
    private fun updatePowerUps(dt: Float) {
        val updatedMap = _activePowerUps.value.toMutableMap()
        var hasChanged = false
        val iterator = updatedMap.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val remaining = entry.value.remainingSec - dt
            if (remaining <= 0f) {
                iterator.remove()
                hasChanged = true
            } else {
                // Replacing the value of an existing key is not a structural change, so the
                // iterator stays valid.
                updatedMap[entry.key] = entry.value.copy(remainingSec = remaining)
            }
        }
        // Republishes every frame while any power-up remains, so the UI sees the countdown.
        if (hasChanged || updatedMap.isNotEmpty()) {
            _activePowerUps.value = updatedMap
        }
    }

    /**
     * At most one segment is added per frame; with no segments left, the gap is zero and one is
     * always added.
     */
    private fun updateTrackSegments() {
        // Clean up segments behind player (e.g. 25m back)
        val cleanupZ = playerPos.z - 25f
        // Segments ending more than 25 units behind the runner are dropped.
        activeSegments.removeAll { it.endZ < cleanupZ }
        
        // Extend forward if gap is less than 120m
        val lastEndZ = activeSegments.lastOrNull()?.endZ ?: playerPos.z
        if (lastEndZ - playerPos.z < 120f) {
            val newSeg = trackGenerator.generateNextSegment(playerPos.z)
            activeSegments.add(newSeg)
        }
    }

    private fun checkCollisionsAndPickups(dt: Float, screenWidth: Float, screenHeight: Float) {
        val activeP = _activePowerUps.value
        // JET_BOOST also attracts coins as a magnet does.
        val hasMagnet = activeP.containsKey(PowerUpType.MAGNET) || activeP.containsKey(PowerUpType.JET_BOOST)
        val hasShield = activeP.containsKey(PowerUpType.SHIELD)
        val has2xCoin = activeP.containsKey(PowerUpType.COIN_2X)
        
        // For example, a magnetStat of 1 gives a pull range of 8.5 units.
        val magnetRange = selectedCharacter.magnetStat * 8.5f
        
        // Player collision box around the current player position
        val pHeight = if (isSliding) 0.65f else 1.75f
        val pCenterY = playerPos.y + (if (isSliding) 0.35f else pHeight * 0.5f)
        val playerBounds = BoundingBox3D(
            playerPos.x - 0.45f, playerPos.x + 0.45f,
            pCenterY - pHeight * 0.45f, pCenterY + pHeight * 0.45f,
            playerPos.z - 0.45f, playerPos.z + 0.45f
        )

        for (seg in activeSegments) {
            // A. Coin pickups & Magnet Physics
            for (coin in seg.coins) {
                if (coin.isCollected) continue
                
                // Measured before the pull below moves the coin, so this frame's pickup test uses
                // the pre-pull distance.
                val dist = coin.position.minus(playerPos).length()
                if (hasMagnet && dist < magnetRange) {
                    coin.isMagnetPulling = true
                    // Move coin towards player gravity mathematically
                    val diff = playerPos.minus(coin.position)
                    // Moves the coin 0.288 units toward the player on each call, independent of
                    // dt.
                    val pull = diff.normalized().times(18f).times(0.016f) // pull movement
                    coin.position = coin.position.plus(pull)
                }

                // Proximity detection for pickup
                val pickupRad = if (coin.isMagnetPulling) 1.6f else 1.2f
                if (dist < pickupRad) {
                    coin.isCollected = true
                    // COIN_2X counts each coin as 2 and 100 points.
                    val multiplier = if (has2xCoin) 2 else 1
                    _coinsCollected.value += multiplier
                    _score.value += 50 * multiplier
                    audioManager.playCoin()
                    
                    // Spurt 3D golden burst
                    val screenProj = camera.project(coin.position, screenWidth, screenHeight)
                    if (screenProj.isVisible && repository.settings.value.particleFX) {
                        worldRenderer.spawnCoinParticles(screenProj.x, screenProj.y, if (has2xCoin) 16 else 10)
                    }
                }
            }

            // B. Power-up boxes
            for (pup in seg.powerUps) {
                if (pup.isCollected) continue
                val dist = pup.position.minus(playerPos).length()
                // Power-ups use a fixed 1.4-unit radius and are never pulled by the magnet.
                if (dist < 1.4f) {
                    pup.isCollected = true
                    activatePowerUp(pup.type)
                    audioManager.playPowerup()
                    powerupsPickedCount++

                    addFloatingText("+${pup.type.displayName.uppercase()}!", pup.type.colorHex)
                }
            }

            // C. Obstacle hit / collision
            for (ob in seg.obstacles) {
                // Patrolling obstacles move side to side
                if (ob.patrolSpeed != 0f) {
                    // The offset drifts with dt and flips direction once it passes one lane
                    // spacing, so the obstacle sways about its lane centre, overshooting slightly
                    // before reversing.
                    ob.patrolOffset += ob.patrolSpeed * dt
                    // Reverse direction at the patrol bounds
                    if (abs(ob.patrolOffset) > TrackGenerator.LANE_SPACING) {
                        ob.patrolSpeed = -ob.patrolSpeed
                    }
                    // Adjust horizontal placement relative to the obstacle's lane
                    ob.position = ob.position.copy(x = trackGenerator.laneToX(ob.lane) + ob.patrolOffset)
                }

                // Dodge stat
                if (!ob.isDodged && ob.position.z < playerPos.z - 1.5f) {
                    // The isDodged flag makes each obstacle count once, when it falls 1.5 units
                    // behind the runner.
                    ob.isDodged = true
                    obstaclesDodgedCount++
                }

                // Check rough proximity of Z before expensive AABB evaluation
                if (abs(ob.position.z - playerPos.z) < 2.5f) {
                    // The cheap z-distance check above limits box tests to obstacles within 2.5
                    // units.
                    val obAABB = ob.boundingBox
                    if (playerBounds.intersects(obAABB)) {
                        // COLLISION TRIGGERED!
                        handleCollision(ob, screenWidth, screenHeight)
                        // Returning here skips coins, patrols and dodge counts of the remaining
                        // segments for this frame, and allows at most one hit per frame.
                        return // Exit loop safely
                    }
                }
            }
        }
    }

    /**
     * Resolves a hit by priority: jet boost, then invulnerability, then shield, then a fatal hit.
     */
    private fun handleCollision(ob: Obstacle, screenWidth: Float, screenHeight: Float) {
        val activeP = _activePowerUps.value
        
        // If jet boost is active, ignore logs/barriers but destroy them
        if (activeP.containsKey(PowerUpType.JET_BOOST)) {
            // JET_BOOST is checked before invulnerability and shield, so a shield is not consumed
            // while boosting.
            screenShakeTimer = 0.15f
            audioManager.playCrash()
            ob.position = ob.position.copy(y = -100f) // Send destroyed visual far offscreen
            
            val screenProj = camera.project(playerPos, screenWidth, screenHeight)
            if (screenProj.isVisible && repository.settings.value.particleFX) {
                worldRenderer.spawnHitExplosion(screenProj.x, screenProj.y)
            }
            return
        }

        // During invulnerability a hit has no effect, even while the runner keeps overlapping the
        // obstacle.
        if (invulnerabilityTimer > 0f) return // cooldown period

        if (activeP.containsKey(PowerUpType.SHIELD)) {
            // Deflect barrier shield break
            _activePowerUps.value = activeP.toMutableMap().apply { remove(PowerUpType.SHIELD) }
            invulnerabilityTimer = 2.5f // invulnerable blink period
            screenShakeTimer = 0.25f
            audioManager.playShieldBreak()
            addFloatingText("SHIELD DEFLECT!", 0xFF00F0FF)
            
            val screenProj = camera.project(playerPos, screenWidth, screenHeight)
            if (screenProj.isVisible && repository.settings.value.particleFX) {
                worldRenderer.spawnHitExplosion(screenProj.x, screenProj.y)
            }
        } else {
            // Fatal hit
            screenShakeTimer = 0.5f
            // Setting REVIVE_WAITING below stops update and input until the caller invokes
            // revivePlayer or triggerGameOver.
            audioManager.playCrash()
            
            val screenProj = camera.project(playerPos, screenWidth, screenHeight)
            if (screenProj.isVisible && repository.settings.value.particleFX) {
                worldRenderer.spawnHitExplosion(screenProj.x, screenProj.y)
            }

            // Wait for the revive decision
            _playState.value = GamePlayState.REVIVE_WAITING
        }
    }

    /**
     * The duration comes from the repository and overwrites any entry of the same type, so the
     * timer restarts at full length.
     */
    fun activatePowerUp(type: PowerUpType) {
        val dur = repository.getPowerUpDuration(type)
        val nextActive = _activePowerUps.value.toMutableMap()
        nextActive[type] = ActivePowerUp(type, dur, dur)
        _activePowerUps.value = nextActive

        if (type == PowerUpType.JET_BOOST) {
            audioManager.playSpeedBoost()
        }
    }

    /**
     * Does not check the current state; it clears jump and slide and grants 3.5 s of
     * invulnerability.
     */
    fun revivePlayer() {
        // Grant player blinking immunity for 3.5 seconds
        invulnerabilityTimer = 3.5f
        isJumping = false
        verticalVelocity = 0f
        isSliding = false
        slideTimer = 0f
        
        // Sweep the nearby obstacles ahead cleanly to give runner space
        for (seg in activeSegments) {
            for (ob in seg.obstacles) {
                // At z = 400, obstacles from 395 to 420 are moved 100 units below the track.
                if (ob.position.z in (playerPos.z - 5f)..(playerPos.z + 20f)) {
                    ob.position = ob.position.copy(y = -100f)
                }
            }
        }
        _playState.value = GamePlayState.PLAYING
        audioManager.playReward()
        addFloatingText("REVIVED!", 0xFFFFD700)
    }

    /**
     * Counters are left as they are; only startNewGame resets them.
     */
    fun triggerGameOver(): GameRunSummary {
        _playState.value = GamePlayState.GAME_OVER
        return repository.recordGameRun(
            score = _score.value,
            distanceMeters = _distanceMeters.value,
            coinsCollected = _coinsCollected.value,
            powerupsPicked = powerupsPickedCount,
            obstaclesDodged = obstaclesDodgedCount
        )
    }

    private fun addFloatingText(text: String, colorHex: Long) {
        val list = _recentFloatingTexts.value.toMutableList()
        // Publishing a new list makes the StateFlow emit to observers.
        list.add(FloatingText(nextTextId++, text, colorHex, 1.2f))
        _recentFloatingTexts.value = list
    }

    private fun updateFloatingTexts(dt: Float) {
        val list = _recentFloatingTexts.value.toMutableList()
        val iterator = list.iterator()
        var hasChanged = false
        while (iterator.hasNext()) {
            val item = iterator.next()
            // life is changed on the shared item objects, so holders of the previous list see it
            // drop, but a new list is emitted only when an item expires.
            item.life -= dt
            if (item.life <= 0f) {
                iterator.remove()
                hasChanged = true
            }
        }
        if (hasChanged) {
            _recentFloatingTexts.value = list
        }
    }
}
