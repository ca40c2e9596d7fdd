/*
 * Builds an endless three-lane track ahead of the player as fixed-length segments, each holding
 * obstacles, coins, power-ups and scenery at world Z positions. generateInitialSegments emits a
 * safe opening stretch. After that, each generateNextSegment call appends one segment that starts
 * where the previous one ended, tracked in lastGeneratedEndZ. The distance passed in only sets
 * difficulty, which gates extra obstacles and power-up odds. Every placed item draws its id from
 * one shared counter, and lanes -1, 0 and 1 map to X through laneToX.
 */
package com.bridanor.app.game.engine

import androidx.compose.ui.graphics.Color
import com.bridanor.app.data.model.PowerUpType
import kotlin.random.Random

class TrackGenerator {

    /**
     * Segment ids and entity ids count separately; the entity counter is shared by obstacles,
     * coins, power-ups and scenery, so every generated item gets a distinct id until reset.
     */
    private var nextSegmentId: Long = 1L
    private var nextEntityId: Long = 1L

    /**
     * Z where the last generated segment ends; the next segment starts exactly here, so segments
     * join with no gap or overlap.
     */
    private var lastGeneratedEndZ: Float = 0f

    // pre-calculated lane X positions (-1: left, 0: center, 1: right)
    val lanePositions = floatArrayOf(-LANE_SPACING, 0.0f, LANE_SPACING)

    companion object {
        const val SEGMENT_LENGTH = 28f
        const val INITIAL_SAFE_DISTANCE = 40f
        const val LANE_SPACING = 2.45f
    }

    /**
     * Clamps out-of-range lanes to the nearest edge, then offsets by one to index lanePositions,
     * e.g. lane 1 gives index 2 and X 2.45, and lane 3 also gives 2.45.
     */
    fun laneToX(lane: Int): Float {
        val clamped = lane.coerceIn(-1, 1)
        return lanePositions[clamped + 1]
    }

    /**
     * Restarts both id counters and the end marker; generateInitialSegments sets the end marker
     * itself, but ids keep counting unless this is called.
     */
    fun reset() {
        nextSegmentId = 1L
        nextEntityId = 1L
        lastGeneratedEndZ = 0f
    }

    /**
     * Generates starting track items to feed the player into the run.
     */
    fun generateInitialSegments(count: Int = 5): List<TrackSegment> {
        // Returns count + 1 segments: a 40-long start segment, then count segments of 28 chained
        // after it, so the default 5 covers Z 0 to 180.
        val initialSegments = mutableListOf<TrackSegment>()
        
        // first segment has no obstacles for a safe getaway, only coins, a magnet and scenery
        val startSegment = TrackSegment(
            id = nextSegmentId++,
            startZ = 0f,
            endZ = INITIAL_SAFE_DISTANCE,
            obstacles = emptyList(),
            coins = generateCoinLine(startZ = 10f, endZ = 35f, lane = 0),
            powerUps = listOf(
                CollectiblePowerUp(
                    id = nextEntityId++,
                    type = PowerUpType.MAGNET,
                    position = Vector3(0f, 1.2f, 25f),
                    lane = 0
                )
            ),
            scenery = generateSceneryForSegment(0f, INITIAL_SAFE_DISTANCE)
        )
        initialSegments.add(startSegment)
        // The loop's segments are placed from this marker, not from the distance value they are
        // given.
        lastGeneratedEndZ = INITIAL_SAFE_DISTANCE

        // generate remaining pre-set segments
        for (i in 0 until count) {
            // This value only feeds the difficulty formula; with count 5 it reaches at most 112,
            // difficulty 0.0448, below every threshold for a second obstacle.
            val nextStartZ = i * SEGMENT_LENGTH
            val segment = generateNextSegment(nextStartZ)
            initialSegments.add(segment)
        }

        return initialSegments
    }

    /**
     * Generates a new track segment with structured variations and fun patterns.
     */
    fun generateNextSegment(currentDistance: Float): TrackSegment {
        // Placement comes from lastGeneratedEndZ while currentDistance only sets difficulty, so
        // segments come out in call order, each advancing the marker by SEGMENT_LENGTH.
        val segmentStartZ = lastGeneratedEndZ
        val segmentEndZ = segmentStartZ + SEGMENT_LENGTH
        lastGeneratedEndZ = segmentEndZ

        // Difficulty grows linearly and caps at 1 from distance 2500, e.g. distance 1000 gives
        // 0.4.
        val difficultyLevel = (currentDistance / 2500f).coerceIn(0f, 1f)
        val segmentObstacles = mutableListOf<Obstacle>()
        val segmentCoins = mutableListOf<CollectibleCoin>()
        val segmentPowerUps = mutableListOf<CollectiblePowerUp>()

        // pick one of four obstacle patterns at random
        val patternChoice = Random.nextInt(100)

        // nextInt(100) yields 0 to 99, so each of the four branches has a 25 in 100 chance;
        // nextInt(-1, 2) below picks lane -1, 0 or 1.
        when {
            // 1. Combination focus (laser hurdle + cyber block)
            patternChoice < 25 -> {
                val hurdleLane = Random.nextInt(-1, 2)
                val hurdleZ = segmentStartZ + 8f
                segmentObstacles.add(createObstacle(ObstacleType.LASER_HURDLE, hurdleLane, hurdleZ))
                
                // elevated premium coin arc to guide the jump
                val arcCoins = generateCoinArc(startZ = hurdleZ - 5f, endZ = hurdleZ + 5f, lane = hurdleLane, peakHeight = 2.8f)
                // The arc spans from 5 before to 5 after the hurdle: five coins 2.5 apart.
                segmentCoins.addAll(arcCoins)

                // second structure (65% chance once difficulty is above 0.3)
                if (difficultyLevel > 0.3f && Random.nextFloat() < 0.65f) {
                    // The block avoids the hurdle's lane, and the third lane then gets four coins
                    // from 4 before to 4 after the block.
                    val blockLane = getRandomOtherLane(hurdleLane)
                    val blockZ = segmentStartZ + 19f
                    segmentObstacles.add(createObstacle(ObstacleType.CYBER_BLOCK, blockLane, blockZ))
                    
                    // coins to collect on the third free lane
                    val freeLane = getRemainingLane(hurdleLane, blockLane)
                    val freeLaneCoins = generateCoinLine(
                        startZ = blockZ - 4f,
                        endZ = blockZ + 4f,
                        lane = freeLane
                    )
                    segmentCoins.addAll(freeLaneCoins)
                }
            }

            // 2. High beam focus (high energy beam + hover vehicle)
            patternChoice < 50 -> {
                val beamLane = Random.nextInt(-1, 2)
                val beamZ = segmentStartZ + 8f
                segmentObstacles.add(createObstacle(ObstacleType.HIGH_ENERGY_BEAM, beamLane, beamZ))
                
                // low coins under the beam, collected while sliding
                val safeCoins = generateCoinLine(startZ = beamZ - 4f, endZ = beamZ + 4f, lane = beamLane, forcedHeight = 0.4f)
                // These coins sit at height 0.4 in the beam's lane, four of them across the 8-unit
                // span.
                segmentCoins.addAll(safeCoins)

                // Above difficulty 0.2 (distance past 500) a hover vehicle is always added 11
                // units further on, in another lane.
                if (difficultyLevel > 0.2f) {
                    val secondBlockLane = getRandomOtherLane(beamLane)
                    val secondBlockZ = segmentStartZ + 19f
                    segmentObstacles.add(createObstacle(ObstacleType.HOVER_VEHICLE, secondBlockLane, secondBlockZ))
                }
            }

            // 3. Dual lanes blocked (Only one free path!)
            patternChoice < 75 -> {
                val freeLane = Random.nextInt(-1, 2)
                
                // Every lane but freeLane gets an obstacle at the same Z, with its type picked by
                // coin toss, so exactly two lanes are blocked.
                for (lane in -1..1) {
                    if (lane != freeLane) {
                        val obsType = if (Random.nextBoolean()) ObstacleType.CYBER_BLOCK else ObstacleType.HOVER_VEHICLE
                        segmentObstacles.add(createObstacle(obsType, lane, segmentStartZ + 8f))
                    }
                }

                // Underline the lane that's left wide open with premium shiny coins
                val laneCoins = generateCoinLine(startZ = segmentStartZ + 4f, endZ = segmentEndZ - 4f, lane = freeLane)
                // The free lane's coins run from start + 4 to end - 4, 20 units, giving ten coins.
                segmentCoins.addAll(laneCoins)
            }

            // 4. Fast moving drone or dynamic mix
            else -> {
                val movingLane = Random.nextInt(-1, 2)
                val droneObstacle = createObstacle(ObstacleType.PATROL_DRONE, movingLane, segmentStartZ + 8f)
                // Only the sign of patrolSpeed is random; its magnitude is fixed at 2.5.
                droneObstacle.patrolSpeed = if (Random.nextBoolean()) 2.5f else -2.5f
                segmentObstacles.add(droneObstacle)

                // Above difficulty 0.4 (distance past 1000) a laser hurdle joins in another lane
                // at start + 19.
                if (difficultyLevel > 0.4f) {
                    val supportLane = getRandomOtherLane(movingLane)
                    segmentObstacles.add(createObstacle(ObstacleType.LASER_HURDLE, supportLane, segmentStartZ + 19f))
                }
            }
        }

        // spawn power-up occasionally (more often at low difficulty) in a lane that isn't blocked at that location
        if (Random.nextFloat() < 0.28f + (1f - difficultyLevel) * 0.12f) {
            // This block is reached with chance 0.40 at difficulty 0, falling to 0.28 at
            // difficulty 1; the type is uniform over all PowerUpType entries.
            val powerType = PowerUpType.entries.random()
            val powerUpLane = Random.nextInt(-1, 2)
            val powerUpZ = segmentStartZ + 14f

            // double check that we aren't spawning power inside an obstacle
            val hasConflict = segmentObstacles.any { 
                // A conflict means an obstacle in the same lane within 3 units of Z; then the
                // power-up is dropped, not moved.
                Math.abs(it.position.z - powerUpZ) < 3.0f && it.lane == powerUpLane 
            }

            if (!hasConflict) {
                segmentPowerUps.add(
                    CollectiblePowerUp(
                        id = nextEntityId++,
                        type = powerType,
                        position = Vector3(laneToX(powerUpLane), 1.25f, powerUpZ),
                        lane = powerUpLane
                    )
                )
            }
        }

        // usually fill a segment that has no coins yet
        if (segmentCoins.isEmpty() && Random.nextFloat() < 0.7f) {
            val randomFillLane = Random.nextInt(-1, 2)
            val lineCoins = generateCoinLine(startZ = segmentStartZ + 4f, endZ = segmentEndZ - 4f, lane = randomFillLane)
            segmentCoins.addAll(lineCoins)
        }

        // generate supplemental cyberpunk static scenery
        val scenery = generateSceneryForSegment(segmentStartZ, segmentEndZ)

        return TrackSegment(
            id = nextSegmentId++,
            startZ = segmentStartZ,
            endZ = segmentEndZ,
            obstacles = segmentObstacles,
            coins = segmentCoins,
            powerUps = segmentPowerUps,
            scenery = scenery
        )
    }

    private fun createObstacle(type: ObstacleType, lane: Int, z: Float): Obstacle {
        // Height follows the required action: 1.7 for SLIDE, 0.38 for JUMP, 0.1 for any other
        // action.
        val yPos = when (type.requiredAction) {
            RequiredAction.SLIDE -> 1.7f // high-hovering laser! slide beneath it!
            RequiredAction.JUMP -> 0.38f // raised ramp / block blocks running
            else -> 0.1f // standard static ground hazard
        }

        return Obstacle(
            id = nextEntityId++,
            type = type,
            position = Vector3(laneToX(lane), yPos, z),
            lane = lane
        )
    }

    private fun generateCoinLine(
        startZ: Float,
        endZ: Float,
        lane: Int,
        forcedHeight: Float = 0.85f
    ): List<CollectibleCoin> {
        val coins = mutableListOf<CollectibleCoin>()
        val coinSpacing = 2.2f
        // Coins go from startZ every 2.2 while not past endZ, so 10 to 35 gives 12 coins with the
        // last at 34.2; startZ above endZ gives none.
        var z = startZ
        
        while (z <= endZ) {
            coins.add(
                CollectibleCoin(
                    id = nextEntityId++,
                    position = Vector3(laneToX(lane), forcedHeight, z),
                    lane = lane
                )
            )
            z += coinSpacing
        }
        return coins
    }

    private fun generateCoinArc(
        startZ: Float,
        endZ: Float,
        lane: Int,
        peakHeight: Float = 2.6f
    ): List<CollectibleCoin> {
        val coins = mutableListOf<CollectibleCoin>()
        val steps = 5
        val span = endZ - startZ

        for (i in 0 until steps) {
            // t steps through 0, 0.25, 0.5, 0.75 and 1, so the end coins sit near base height 0.8
            // and the middle one at the peak.
            val t = i.toFloat() / (steps - 1).toFloat() // 0 to 1
            val z = startZ + t * span
            
            // sine arc height: y = baseHeight + (peak - baseHeight) * sin(t * pi)
            val baseHeight = 0.8f
            // With peak 2.8 the heights are 0.8, about 2.21, 2.8, about 2.21 and about 0.8.
            val y = baseHeight + (peakHeight - baseHeight) * kotlin.math.sin(Math.PI.toFloat() * t)
            
            coins.add(
                CollectibleCoin(
                    id = nextEntityId++,
                    position = Vector3(laneToX(lane), y, z),
                    lane = lane
                )
            )
        }
        return coins
    }

    /**
     * Adds four objects per segment, each taking one entity id. Arch colour alternates with the
     * SEGMENT_LENGTH block holding the midpoint: midZ 20 is block 0, cyan; midZ 54 is block 1,
     * pink. The crystal's side follows the block holding startZ: startZ 40 gives block 1 and X
     * 6.5.
     */
    private fun generateSceneryForSegment(startZ: Float, endZ: Float): List<SceneryObject> {
        val scenery = mutableListOf<SceneryObject>()
        val midZ = (startZ + endZ) * 0.5f

        // 1. Riveted neon arch above lanes
        scenery.add(
            SceneryObject(
                id = nextEntityId++,
                position = Vector3(0f, 3.8f, midZ),
                scale = 1.0f,
                type = SceneryType.NEON_ARCH,
                colorTint = if ((midZ / SEGMENT_LENGTH).toInt() % 2 == 0) Color(0xFF00F0FF) else Color(0xFFFF007F) // cyan or pink
            )
        )

        // 2. Towering structures on sides
        // Left Side Building
        scenery.add(
            SceneryObject(
                id = nextEntityId++,
                position = Vector3(-9.5f, 0f, startZ + 6f),
                scale = 1.0f,
                type = SceneryType.CYBER_SKYSCRAPER_LEFT,
                colorTint = Color(0xFF16192E)
            )
        )

        // Right Side Building
        scenery.add(
            SceneryObject(
                id = nextEntityId++,
                position = Vector3(9.5f, 0f, startZ + 18f),
                scale = 1.0f,
                type = SceneryType.CYBER_SKYSCRAPER_RIGHT,
                colorTint = Color(0xFF222646)
            )
        )

        // 3. Floating Data Crystals
        scenery.add(
            SceneryObject(
                id = nextEntityId++,
                position = Vector3(if ((startZ / SEGMENT_LENGTH).toInt() % 2 == 0) -6.5f else 6.5f, 2.5f, startZ + 12f),
                scale = 0.8f,
                type = SceneryType.COSMIC_CRYSTAL,
                colorTint = Color(0xFF9D4EDD) // violet glowing nodes
            )
        )

        return scenery
    }

    /**
     * Returns one of the two other lanes at random; any value outside -1..1 takes the else branch
     * and gives -1 or 1.
     */
    private fun getRandomOtherLane(lane: Int): Int {
        val other = when (lane) {
            -1 -> listOf(0, 1)
            1 -> listOf(-1, 0)
            else -> listOf(-1, 1)
        }
        return other.random()
    }

    /**
     * Removes both lanes from the set of three; for two distinct lanes the one that is left is
     * returned.
     */
    private fun getRemainingLane(l1: Int, l2: Int): Int {
        val list = mutableSetOf(-1, 0, 1)
        list.remove(l1)
        list.remove(l2)
        return list.firstOrNull() ?: 0
    }
}
