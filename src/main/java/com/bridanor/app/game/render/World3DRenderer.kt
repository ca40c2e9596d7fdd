/*
 * Paints one frame of a lane-based runner scene onto a Compose DrawScope and keeps short-lived
 * screen-space particles between frames. renderWorld is the per-frame entry point. It draws back
 * to front: sky, road slabs, scenery, collectibles, obstacles, the character through
 * CharacterRenderer, then speed lines and particles, so each later layer covers the earlier ones.
 * World objects reach the screen only through Camera3D.project, and each one is skipped unless the
 * projection reports it visible. The spawn methods add particles at screen coordinates, and update
 * must run every tick to age, move and drop them; update also advances the character animation.
 */
package com.bridanor.app.game.render

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.bridanor.app.data.model.CharacterItem
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.game.engine.Camera3D
import com.bridanor.app.game.engine.ObstacleType
import com.bridanor.app.game.engine.SceneryType
import com.bridanor.app.game.engine.TrackSegment
import com.bridanor.app.game.engine.Vector3
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * THE SCREEN-DRAWING ENGINE: paints the highway, skyboxes, scenery, and collectibles
 * directly onto the screen using the Compose DrawScope. It moves all game objects from
 * 3D space to flat 2D screen pixels and handles visual effects like particles (sparks, explosions)
 * and speed warp lines.
 */
class World3DRenderer {

    /**
     * Holds the character's animation state, which update advances and renderWorld draws, so both
     * calls reach the same instance.
     */
    private val characterRenderer = CharacterRenderer()
    /**
     * Live screen-space particles shared by the spawn methods, update and drawParticles. Entries
     * are changed in place and are removed only by update once their life runs out, so the list
     * keeps growing if spawns continue without update calls.
     */
    private val particles = mutableListOf<GameParticle>()

    // Procedural star field
    private val stars = mutableListOf<StarParticle>()

    /**
     * Builds the star field once from the fixed seed 42, so every instance gets the same 120 stars
     * in the same places. Positions are stored as ratios of screen size, so the field fits
     * whatever size renderWorld later passes in. y stays in the top 75%, speedRatio 0.4 to 1.0
     * sets the parallax depth, radius runs 1 to 3.2 px and baseBrightness 0.1 to 0.4.
     */
    init {
        val rng = Random(42)
        repeat(120) {
            stars.add(
                StarParticle(
                    xRatio = rng.nextFloat(),
                    yRatio = rng.nextFloat() * 0.75f, // top 75% of screen sky
                    speedRatio = rng.nextFloat() * 0.6f + 0.4f,
                    radius = rng.nextFloat() * 2.2f + 1.0f,
                    baseBrightness = rng.nextFloat() * 0.3f + 0.1f
                )
            )
        }
    }

    /**
     * Spawns a sparkling burst of golden and cyan coin fragments.
     */
    fun spawnCoinParticles(screenX: Float, screenY: Float, count: Int = 12) {
        // Each fragment flies out at a uniformly random angle with a speed of 100 to 420 px/s.
        // Subtracting 60 from vy biases the burst upward, because screen y grows downward. Every
        // fragment lasts 0.45 s and starts with life equal to maxLife, so drawParticles shows it
        // fully opaque at full size. Each fragment is gold or cyan with even odds.
        repeat(count) {
            val angle = Random.nextFloat() * Math.PI.toFloat() * 2f
            val spd = Random.nextFloat() * 320f + 100f
            particles.add(
                GameParticle(
                    x = screenX,
                    y = screenY,
                    vx = cos(angle) * spd,
                    vy = sin(angle) * spd - 60f, // slight upward drift
                    life = 0.45f,
                    maxLife = 0.45f,
                    color = if (Random.nextBoolean()) Color(0xFFFFD700) else Color(0xFF00F0FF),
                    size = Random.nextFloat() * 5f + 3f
                )
            )
        }
    }

    /**
     * Spawns trailing orange glowing sparks during a slide.
     */
    fun spawnSlideSparks(screenX: Float, screenY: Float) {
        // Four sparks per call, so calling this on every frame of a slide gives a steady trail. vx
        // spreads ±120 px/s. vy is always negative, -30 to -180 px/s, so sparks kick upward before
        // gravity in update pulls them back. x is jittered ±10 px around the given point.
        repeat(4) {
            val vx = (Random.nextFloat() * 2f - 1f) * 120f
            val vy = -Random.nextFloat() * 150f - 30f
            particles.add(
                GameParticle(
                    x = screenX + (Random.nextFloat() * 20f - 10f),
                    y = screenY,
                    vx = vx,
                    vy = vy,
                    life = 0.25f,
                    maxLife = 0.25f,
                    color = Color(0xFFFF9900),
                    size = Random.nextFloat() * 3.5f + 2f
                )
            )
        }
    }

    /**
     * Spawns explosion shatter particles when character collides with an obstacle.
     */
    fun spawnHitExplosion(screenX: Float, screenY: Float) {
        // A fixed 25 shards per call. They are faster than coin fragments (120 to 570 px/s), have
        // no upward bias, live 0.6 s and are sized 3 to 10 px.
        repeat(25) {
            val angle = Random.nextFloat() * Math.PI.toFloat() * 2f
            val spd = Random.nextFloat() * 450f + 120f
            particles.add(
                GameParticle(
                    x = screenX,
                    y = screenY,
                    vx = cos(angle) * spd,
                    vy = sin(angle) * spd,
                    life = 0.6f,
                    maxLife = 0.6f,
                    color = if (Random.nextBoolean()) Color(0xFFFF0055) else Color(0xFFFFD700),
                    size = Random.nextFloat() * 7f + 3f
                )
            )
        }
    }

    /**
     * Updates particle positions, velocities and gravity, and the character animation.
     */
    fun update(dt: Float, animState: CharacterAnimState, speedRatio: Float) {
        // Forwards dt, animState and speedRatio unchanged, so the character and the particles
        // advance by the same time step.
        characterRenderer.update(dt, animState, speedRatio)

        // An explicit iterator lets expired particles be removed during the walk; removing through
        // the list inside a for-each loop would throw ConcurrentModificationException.
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            p.life -= dt
            // Expiry is checked before moving, so a particle whose life runs out this tick is
            // dropped without a final step. After an update, drawParticles only sees particles
            // with positive life.
            if (p.life <= 0f) {
                iterator.remove()
                continue
            }
            // Euler integration update
            p.x += p.vx * dt
            p.y += p.vy * dt
            // Velocity changes after the position, so this step moves with the old velocity
            // (explicit Euler). Gravity of 450 px/s² is added to vy, which points down the screen.
            // For example, a spark at vy = -150 has vy = -142.5 after a 1/60 s step.
            p.vy += 450f * dt // gravity acceleration
        }
    }

    /**
     * Master 3D world rendering pass. Coordinates the execution order (sky, road, character, foreground decors).
     */
    fun renderWorld(
        drawScope: DrawScope,
        camera: Camera3D,
        trackSegments: List<TrackSegment>,
        playerPos: Vector3,
        character: CharacterItem,
        activePowerUps: Set<PowerUpType>,
        hasInvulnerability: Boolean,
        speedMetersPerSec: Float,
        globalTime: Float,
        screenWidth: Float,
        screenHeight: Float,
        dynamicShadows: Boolean
    ) {
        // 1. Cosmic Deep Space Skybox & Layered Parallax Stars
        drawCosmicSkybox(drawScope, camera, globalTime, screenWidth, screenHeight)

        // 2. Neon 3D Track Lane & Highway Slabs
        draw3DHighway(drawScope, camera, playerPos, globalTime, screenWidth, screenHeight)

        // 3. Futuristic Dynamic Scenery Arches & Buildings
        drawSceneryObjects(drawScope, camera, trackSegments, screenWidth, screenHeight)

        // 4. Hoverbots, Barriers, Collectible Coins & Power-ups
        drawCollectibles(drawScope, camera, trackSegments, globalTime, screenWidth, screenHeight)
        // Obstacles are drawn after coins and power-ups, so an obstacle covers any collectible it
        // overlaps on screen. Within each pass, items are drawn in segment list order and are not
        // sorted by depth.
        drawObstacles(drawScope, camera, trackSegments, globalTime, screenWidth, screenHeight)

        // 5. Dynamic Animated Character Render
        characterRenderer.drawCharacter(
            drawScope, camera, character, playerPos, activePowerUps, hasInvulnerability, screenWidth, screenHeight, dynamicShadows
        )

        // 6. Speed Warp Lines & Particle rendering overlays
        if (activePowerUps.contains(PowerUpType.JET_BOOST) || speedMetersPerSec > 28f) {
            // Warp lines appear whenever JET_BOOST is active, and otherwise only above 28 m/s. The
            // boost flag also sets their count, color, length and width.
            drawSpeedWarpLines(drawScope, globalTime, activePowerUps.contains(PowerUpType.JET_BOOST), screenWidth, screenHeight)
        }
        // Particles come last, so sparks and bursts always appear over the character and every
        // world layer.
        drawParticles(drawScope)
    }

    private fun drawCosmicSkybox(
        drawScope: DrawScope,
        camera: Camera3D,
        globalTime: Float,
        screenWidth: Float,
        screenHeight: Float
    ) {
        // Space Core gradient
        val cosmicGradient = Brush.verticalGradient(
            colors = listOf(
                Color(0xFF060714), // Midnight black blue
                Color(0xFF0B0D21), // Deep abyss
                Color(0xFF15183A), // Cosmic blue
                Color(0xFF261842), // Purple nebula
                Color(0xFF10132C)  // Horizon
            ),
            startY = 0f,
            endY = screenHeight
        )
        // drawRect with only a brush fills the whole draw area, so this gradient covers anything
        // drawn before it and serves as the frame's background.
        drawScope.drawRect(brush = cosmicGradient)

        // Stylized Nebula cloud blobs (Far distance glow layers)
        val nebulaAlpha1 = 0.25f
        // The first nebula drifts sideways by up to ±40 px with sin(globalTime * 0.2), a period of
        // about 31 s.
        val nebulaCenter1 = Offset(
            screenWidth * 0.25f + (sin(globalTime * 0.2f) * 40f),
            screenHeight * 0.22f
        )
        // The gradient and the circle share center and radius, so the gradient fades to
        // transparent exactly at the circle's edge and no hard rim shows.
        drawScope.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFF8A2BE2).copy(alpha = nebulaAlpha1),
                    Color(0xFFFF007F).copy(alpha = 0.12f),
                    Color.Transparent
                ),
                center = nebulaCenter1,
                radius = screenWidth * 0.65f
            ),
            radius = screenWidth * 0.65f,
            center = nebulaCenter1
        )

        // The second nebula bobs vertically by ±30 px with a period of about 42 s, out of step
        // with the first.
        val nebulaCenter2 = Offset(
            screenWidth * 0.8f,
            screenHeight * 0.35f + (cos(globalTime * 0.15f) * 30f)
        )
        drawScope.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFF00F0FF).copy(alpha = 0.20f),
                    Color(0xFF1E90FF).copy(alpha = 0.08f),
                    Color.Transparent
                ),
                center = nebulaCenter2,
                radius = screenWidth * 0.5f
            ),
            radius = screenWidth * 0.5f,
            center = nebulaCenter2
        )

        // Glowing 3D planet at zenith horizon with cool shading
        val planetCenter = Offset(screenWidth * 0.78f, screenHeight * 0.16f)
        val planetRadius = screenWidth * 0.09f

        // The gradient is centered 0.3 radius up and to the left of the disc, which places the
        // highlight off-center: the top-left looks lit and the bottom-right shadowed. On a 1080 px
        // wide screen the radius is 97.2 px and the highlight center sits about 29 px up and left.
        drawScope.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFFFF80BF), // Highlight
                    Color(0xFF6B117A), // Deep space curve
                    Color(0xFF1A0A30)  // Shadow side
                ),
                center = Offset(planetCenter.x - (planetRadius * 0.3f), planetCenter.y - (planetRadius * 0.3f)),
                radius = planetRadius
            ),
            radius = planetRadius,
            center = planetCenter
        )

        // Glowing planetary ring
        drawScope.drawOval(
            color = Color(0xFF00F0FF).copy(alpha = 0.45f),
            topLeft = Offset(planetCenter.x - (planetRadius * 1.8f), planetCenter.y - (planetRadius * 0.25f)),
            size = Size(planetRadius * 3.6f, planetRadius * 0.5f),
            style = Stroke(width = 3f)
        )

        // Draw parallax star sparkles
        stars.forEach { star ->
            // Parallax star offset driven by camera movement
            val starDx = (star.xRatio * screenWidth + (camera.position.x * 4f * star.speedRatio)) % screenWidth
            // starDx above wraps the star's x through the screen width. Kotlin's % keeps the
            // dividend's sign, so a negative camera x can give a negative value, which the center
            // below shifts back by one width. Example: width 1000, xRatio 0.1, camera x -50,
            // speedRatio 1 gives 100 - 200 = -100, drawn at 900. Stars with a higher speedRatio
            // shift further for the same camera move.
            val starY = star.yRatio * screenHeight
            // Blinking twinkle alpha calculation
            val twinkle = (sin(globalTime * 3f + star.xRatio * 10f) * 0.3f + 0.7f) * star.baseBrightness
            // twinkle runs from 0.4 to 1.0 of baseBrightness, which is 0.04 to 0.4. The clamp
            // lifts the low end to 0.1, so alpha stays between 0.1 and 0.4. The xRatio term gives
            // each star its own phase, so the stars do not blink together.
            drawScope.drawCircle(
                color = Color.White.copy(alpha = twinkle.coerceIn(0.1f, 1f)),
                radius = star.radius,
                center = Offset(if (starDx < 0f) starDx + screenWidth else starDx, starY)
            )
        }
    }

    private fun draw3DHighway(
        drawScope: DrawScope,
        camera: Camera3D,
        playerPos: Vector3,
        globalTime: Float,
        screenWidth: Float,
        screenHeight: Float
    ) {
        // Half-width in world units: the road spans x from -4.2 to 4.2 at ground level y = 0.
        val trackWidth = 4.2f // half width of the track
        // Drawing starts 2 units behind the player, never before z = 0, and reaches 90 units
        // ahead.
        val firstZ = (playerPos.z - 2f).coerceAtLeast(0f)
        val lastZ = playerPos.z + 90f
        val stepZ = 3.5f

        // Snap to the discrete highway segment checkerboard grid
        val startZ = firstZ - (firstZ % stepZ)
        // startZ snaps down to a multiple of stepZ, so slab edges stay fixed in world space as the
        // player moves. Example: player z 20 gives firstZ 18, and 18 % 3.5 = 0.5, so startZ is
        // 17.5. Slabs are then emitted while curZ < 110, the last one spanning 108.5 to 112.
        var curZ = startZ

        while (curZ < lastZ) {
            val nextZ = curZ + stepZ
            
            // All four corners are projected before the visibility check, so one test can cover
            // the whole slab.
            val pl1 = camera.project(Vector3(-trackWidth, 0f, curZ), screenWidth, screenHeight)
            val pr1 = camera.project(Vector3(trackWidth, 0f, curZ), screenWidth, screenHeight)
            val pl2 = camera.project(Vector3(-trackWidth, 0f, nextZ), screenWidth, screenHeight)
            val pr2 = camera.project(Vector3(trackWidth, 0f, nextZ), screenWidth, screenHeight)

            // A slab is drawn if any corner is visible; it is skipped only when none are.
            if (pl1.isVisible || pl2.isVisible || pr1.isVisible || pr2.isVisible) {
                val trackPath = Path().apply {
                    moveTo(pl1.x, pl1.y)
                    lineTo(pr1.x, pr1.y)
                    lineTo(pr2.x, pr2.y)
                    lineTo(pl2.x, pl2.y)
                    close()
                }

                // Fade follows distance ahead of the player over the same 90 units as lastZ. It is
                // 1 at the player, 0.5 at 45 ahead, and sits on the 0.1 floor from 81 ahead
                // onward. Slabs behind the player give values above 1, which are clamped to 1.
                val fadeAlpha = (1f - ((curZ - playerPos.z) / 90f)).coerceIn(0.1f, 1f)
                
                // Alternate dark checkerboard slab tiles
                val isEven = (curZ / stepZ).roundToInt() % 2 == 0
                // Parity comes from the slab's world index, so the checkerboard is fixed to the
                // road and not to the camera. roundToInt absorbs float drift from repeatedly
                // adding 3.5; for example, 17.4999 / 3.5 still rounds to index 5, which is odd.
                val fill = if (isEven) Color(0xFF0F1228).copy(alpha = fadeAlpha) else Color(0xFF141834).copy(alpha = fadeAlpha)
                
                // The fill goes down first, so the neon edges and dividers drawn next lie on top
                // of it.
                drawScope.drawPath(path = trackPath, color = fill)

                // Left glowing neon lane boundary
                drawScope.drawLine(
                    color = Color(0xFF00F0FF).copy(alpha = fadeAlpha * 0.9f),
                    start = Offset(pl1.x, pl1.y),
                    end = Offset(pl2.x, pl2.y),
                    strokeWidth = (pl1.scale * 0.08f).coerceIn(1.5f, 6f)
                )

                // Right glowing neon lane boundary
                drawScope.drawLine(
                    color = Color(0xFFFF007F).copy(alpha = fadeAlpha * 0.9f),
                    start = Offset(pr1.x, pr1.y),
                    end = Offset(pr2.x, pr2.y),
                    strokeWidth = (pr1.scale * 0.08f).coerceIn(1.5f, 6f)
                )

                // Glowing lane dividers between the 3 lanes, at x = -1.22 and +1.22
                val divX = 1.22f
                // Dividers sit at ±1.22, splitting the road into three lanes, and 0.01 above the
                // surface. Edge and divider widths take the near end's scale and are clamped, so
                // far slabs stay visible and near ones stay thin.
                val divL1 = camera.project(Vector3(-divX, 0.01f, curZ), screenWidth, screenHeight)
                val divL2 = camera.project(Vector3(-divX, 0.01f, nextZ), screenWidth, screenHeight)
                val divR1 = camera.project(Vector3(divX, 0.01f, curZ), screenWidth, screenHeight)
                val divR2 = camera.project(Vector3(divX, 0.01f, nextZ), screenWidth, screenHeight)

                // The pulse phase depends on curZ - 20·globalTime, so bright bands travel toward
                // larger z at 20 units per second. Each slab takes one value, so the bands move in
                // 3.5-unit steps. Alpha swings 0.3 to 1.0 before fade, and the 0.7 factor below
                // keeps dividers dimmer than the edges.
                val pulseAlpha = (sin((curZ - (globalTime * 20f)) * 0.5f) * 0.35f + 0.65f) * fadeAlpha
                drawScope.drawLine(
                    color = Color(0xFF00F0FF).copy(alpha = pulseAlpha * 0.7f),
                    start = Offset(divL1.x, divL1.y),
                    end = Offset(divL2.x, divL2.y),
                    strokeWidth = (divL1.scale * 0.04f).coerceIn(1f, 3.5f)
                )
                drawScope.drawLine(
                    color = Color(0xFF00F0FF).copy(alpha = pulseAlpha * 0.7f),
                    start = Offset(divR1.x, divR1.y),
                    end = Offset(divR2.x, divR2.y),
                    strokeWidth = (divR1.scale * 0.04f).coerceIn(1f, 3.5f)
                )
            }
            curZ = nextZ
        }
    }

    private fun drawSceneryObjects(
        drawScope: DrawScope,
        camera: Camera3D,
        trackSegments: List<TrackSegment>,
        screenWidth: Float,
        screenHeight: Float
    ) {
        // Scenery from every segment passed in is projected each frame; the only cull is the
        // projection's visibility flag.
        for (segment in trackSegments) {
            for (obj in segment.scenery) {
                val projected = camera.project(obj.position, screenWidth, screenHeight)
                if (projected.isVisible) {
                    // Projected scale is clamped to 8..180, so far objects keep a minimum size and
                    // near ones have an upper bound. Every shape size below is a multiple of this
                    // value.
                    val objScale = projected.scale.coerceIn(8f, 180f)

                    // Types not matched below fall to the empty else branch; they are projected
                    // but not drawn.
                    when (obj.type) {
                        SceneryType.NEON_ARCH -> {
                            val archW = objScale * 2.8f
                            val archH = objScale * 1.8f

                            // The arch is an open path with no close, stroked with round caps. Two
                            // pillars rise from 0.2·scale below the anchor to 0.3·scale below topY
                            // and are joined by a quadratic curve whose control point is 0.4·scale
                            // above topY. At scale 100 the arch is 280 px wide and the control
                            // point is 220 px above the anchor.
                            val topY = projected.y - archH

                            // Draw glowing arch arc path
                            val archPath = Path().apply {
                                // Left pillar base
                                moveTo(projected.x - (archW * 0.5f), projected.y + (objScale * 0.2f))
                                // Curving top span
                                lineTo(projected.x - (archW * 0.5f), topY + (objScale * 0.3f))
                                quadraticTo(
                                    projected.x, topY - (objScale * 0.4f),
                                    projected.x + (archW * 0.5f), topY + (objScale * 0.3f)
                                )
                                // Right pillar base
                                lineTo(projected.x + (archW * 0.5f), projected.y + (objScale * 0.2f))
                            }

                            // Drawn as a stroke only; its width follows scale, clamped to 2.5..10
                            // px.
                            drawScope.drawPath(
                                path = archPath,
                                color = obj.colorTint.copy(alpha = 0.85f),
                                style = Stroke(width = (objScale * 0.12f).coerceIn(2.5f, 10f), cap = StrokeCap.Round)
                            )
                        }

                        // Both skyscraper sides share this drawing; nothing here mirrors the
                        // right-hand one.
                        SceneryType.CYBER_SKYSCRAPER_LEFT,
                        SceneryType.CYBER_SKYSCRAPER_RIGHT -> {
                            val buildW = objScale * 1.6f
                            // The tower is 1.6 wide by 4.5 tall in scale units, with its base on
                            // the projected point, so it extends upward only.
                            val buildH = objScale * 4.5f

                            // The gradient is bounded to the tower's own top and bottom, so each
                            // tower gets the full roof-to-base color range whatever its screen
                            // height.
                            val buildGrad = Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFF222646), // Roof spire
                                    Color(0xFF0B0D1B)  // Deep structural base
                                ),
                                startY = projected.y - buildH,
                                endY = projected.y
                            )

                            drawScope.drawRect(
                                brush = buildGrad,
                                topLeft = Offset(projected.x - (buildW * 0.5f), projected.y - buildH),
                                size = Size(buildW, buildH)
                            )

                            // Neon floors / light seams
                            drawScope.drawRect(
                                color = Color(0xFF00F0FF).copy(alpha = 0.6f),
                                topLeft = Offset(projected.x - (buildW * 0.3f), projected.y - buildH * 0.8f),
                                size = Size(buildW * 0.6f, buildH * 0.05f)
                            )
                            // There are two seams: cyan with its top at 80% of the height and pink
                            // at 50%. Each is centered, 60% of the width wide and 5% of the height
                            // tall.
                            drawScope.drawRect(
                                color = Color(0xFFFF007F).copy(alpha = 0.6f),
                                topLeft = Offset(projected.x - (buildW * 0.3f), projected.y - buildH * 0.5f),
                                size = Size(buildW * 0.6f, buildH * 0.05f)
                            )
                        }

                        SceneryType.COSMIC_CRYSTAL -> {
                            // A diamond centered on the anchor's x. Its tip is 0.8·scale above the
                            // anchor, its bottom 0.64·scale below, and its half-width is
                            // 0.4·scale.
                            val size = objScale * 0.8f
                            val crystalPath = Path().apply {
                                moveTo(projected.x, projected.y - size)
                                lineTo(projected.x + size * 0.5f, projected.y)
                                lineTo(projected.x, projected.y + size * 0.8f)
                                lineTo(projected.x - size * 0.5f, projected.y)
                                close()
                            }
                            drawScope.drawPath(
                                path = crystalPath,
                                color = obj.colorTint.copy(alpha = 0.8f)
                            )
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun drawObstacles(
        drawScope: DrawScope,
        camera: Camera3D,
        trackSegments: List<TrackSegment>,
        globalTime: Float,
        screenWidth: Float,
        screenHeight: Float
    ) {
        for (segment in trackSegments) {
            for (obs in segment.obstacles) {
                val projected = camera.project(obs.position, screenWidth, screenHeight)
                if (projected.isVisible) {
                    // Obstacles use a wider clamp, 10..220, than scenery or collectibles. The two
                    // colors come from the obstacle type's own hex fields, and not every branch
                    // below uses them.
                    val blockScale = projected.scale.coerceIn(10f, 220f)
                    val primaryColor = Color(obs.type.colorPrimaryHex)
                    val glowColor = Color(obs.type.colorGlowHex)

                    when (obs.type) {
                        ObstacleType.LASER_HURDLE -> {
                            val hurdleW = blockScale * 0.95f
                            // Pylons start hurdleH above the anchor and are 1.5·hurdleH tall, so
                            // they reach 0.5·hurdleH below it. The right pylon is moved in by its
                            // own width so both stay inside hurdleW.
                            val hurdleH = blockScale * 0.32f

                            // Ground-level plasma hurdle pylons
                            // Draw pylons
                            drawScope.drawRect(
                                color = Color(0xFF16192E),
                                topLeft = Offset(projected.x - hurdleW * 0.5f, projected.y - hurdleH),
                                size = Size(blockScale * 0.12f, hurdleH * 1.5f)
                            )
                            drawScope.drawRect(
                                color = Color(0xFF16192E),
                                topLeft = Offset(projected.x + hurdleW * 0.5f - (blockScale * 0.12f), projected.y - hurdleH),
                                size = Size(blockScale * 0.12f, hurdleH * 1.5f)
                            )

                            // Flashing glowing laser horizontal beam
                            val flashPulse = sin(globalTime * 15f) * 0.2f + 0.8f
                            // flashPulse varies from 0.6 to 1.0 at 15 rad/s, about 2.4 flashes per
                            // second. The glow beam is drawn first at full hurdle width, then the
                            // thinner white core over it at 90% of that width.
                            drawScope.drawLine(
                                color = glowColor.copy(alpha = flashPulse),
                                start = Offset(projected.x - hurdleW * 0.5f, projected.y - hurdleH * 0.5f),
                                end = Offset(projected.x + hurdleW * 0.5f, projected.y - hurdleH * 0.5f),
                                strokeWidth = (blockScale * 0.12f).coerceAtLeast(3f),
                                cap = StrokeCap.Round
                            )

                            // White high luminance core
                            drawScope.drawLine(
                                color = Color.White.copy(alpha = 0.9f),
                                start = Offset(projected.x - hurdleW * 0.45f, projected.y - hurdleH * 0.5f),
                                end = Offset(projected.x + hurdleW * 0.45f, projected.y - hurdleH * 0.5f),
                                strokeWidth = (blockScale * 0.04f).coerceAtLeast(1.5f),
                                cap = StrokeCap.Round
                            )
                        }

                        ObstacleType.HIGH_ENERGY_BEAM -> {
                            val beamW = blockScale * 1.05f
                            // The bar's top is 0.9·scale above the anchor and the bar is 0.4·scale
                            // tall. The energy lines hang 0.6·scale from its bottom and end
                            // 0.1·scale below the anchor. At scale 100 the bar spans y-90 to y-50
                            // and the lines reach y+10.
                            val beamH = blockScale * 0.4f

                            // Overhead beam gate
                            val topY = projected.y - blockScale * 0.9f

                            // Beam bar
                            drawScope.drawRoundRect(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(primaryColor, glowColor, primaryColor)
                                ),
                                topLeft = Offset(projected.x - beamW * 0.5f, topY),
                                size = Size(beamW, beamH),
                                cornerRadius = CornerRadius(blockScale * 0.06f, blockScale * 0.06f)
                            )

                            // Flickering energy lines below the bar
                            val coreFlicker = sin(globalTime * 10f) * 0.35f + 0.65f
                            // coreFlicker varies from 0.3 to 1.0 and both lines share it, so they
                            // flicker together.
                            drawScope.drawLine(
                                color = Color(0xFFFF0055).copy(alpha = coreFlicker),
                                start = Offset(projected.x - beamW * 0.4f, topY + beamH),
                                end = Offset(projected.x - beamW * 0.4f, topY + beamH + blockScale * 0.6f),
                                strokeWidth = 2f
                            )
                            drawScope.drawLine(
                                color = Color(0xFFFF0055).copy(alpha = coreFlicker),
                                start = Offset(projected.x + beamW * 0.4f, topY + beamH),
                                end = Offset(projected.x + beamW * 0.4f, topY + beamH + blockScale * 0.6f),
                                strokeWidth = 2f
                            )
                        }

                        ObstacleType.CYBER_BLOCK -> {
                            val blockW = blockScale * 0.95f
                            val blockH = blockScale * 1.4f

                            // The block's bounds are built once as a Rect, so the gradient, fill
                            // and outline all use the same edges and corner radius.
                            val boxRect = Rect(
                                left = projected.x - blockW * 0.5f,
                                top = projected.y - blockH,
                                right = projected.x + blockW * 0.5f,
                                bottom = projected.y
                            )

                            // Draw slab core
                            drawScope.drawRoundRect(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color(0xFF222646), Color(0xFF0F1228)),
                                    startY = boxRect.top,
                                    endY = boxRect.bottom
                                ),
                                topLeft = Offset(boxRect.left, boxRect.top),
                                size = Size(boxRect.width, boxRect.height),
                                cornerRadius = CornerRadius(blockScale * 0.08f, blockScale * 0.08f)
                            )

                            // Glowing outline
                            drawScope.drawRoundRect(
                                color = glowColor.copy(alpha = 0.85f),
                                topLeft = Offset(boxRect.left, boxRect.top),
                                size = Size(boxRect.width, boxRect.height),
                                cornerRadius = CornerRadius(blockScale * 0.08f, blockScale * 0.08f),
                                style = Stroke(width = (blockScale * 0.06f).coerceAtLeast(2f))
                            )

                            // Warning indicator light
                            drawScope.drawCircle(
                                color = Color(0xFFFF007F).copy(alpha = 0.9f),
                                radius = blockScale * 0.2f,
                                center = Offset(projected.x, projected.y - blockH * 0.5f)
                            )
                        }

                        ObstacleType.HOVER_VEHICLE -> {
                            val bodyW = blockScale * 1.0f
                            val bodyH = blockScale * 0.8f

                            // Floating vertical oscillation
                            val floatOffset = Math.abs(sin(globalTime * 4f + obs.id)) * blockScale * 0.08f
                            // floatOffset above is an abs(sin), so the body only rises, by 0 to
                            // 0.08·scale. The body's bottom therefore stays at least 0.15·scale
                            // above the anchor. obs.id shifts the phase, so vehicles bob out of
                            // step with each other.
                            val chassisY = projected.y - blockScale * 0.15f - floatOffset

                            // The gradient limits match the body's own top and bottom.
                            drawScope.drawRoundRect(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color(0xFFFF8800), Color(0xFF662200)),
                                    startY = chassisY - bodyH,
                                    endY = chassisY
                                ),
                                topLeft = Offset(projected.x - bodyW * 0.5f, chassisY - bodyH),
                                size = Size(bodyW, bodyH),
                                cornerRadius = CornerRadius(blockScale * 0.12f, blockScale * 0.12f)
                            )

                            // Eyes
                            drawScope.drawCircle(
                                color = Color(0xFFFF0055),
                                radius = blockScale * 0.12f,
                                center = Offset(projected.x - bodyW * 0.3f, chassisY - bodyH * 0.35f)
                            )
                            drawScope.drawCircle(
                                color = Color(0xFFFF0055),
                                radius = blockScale * 0.12f,
                                center = Offset(projected.x + bodyW * 0.3f, chassisY - bodyH * 0.35f)
                            )
                        }
                        
                        ObstacleType.PATROL_DRONE -> {
                            val droneRadius = blockScale * 0.35f
                            // droneY swings ±0.1·scale around a point 0.7·scale above the anchor,
                            // with the phase shifted by obs.id.
                            val droneY = projected.y - blockScale * 0.7f + sin(globalTime * 6f + obs.id) * blockScale * 0.1f
                            
                            // Eye core
                            drawScope.drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(Color(0xFFFF2222), Color(0xFF440000)),
                                    center = Offset(projected.x, droneY),
                                    radius = droneRadius
                                ),
                                radius = droneRadius,
                                center = Offset(projected.x, droneY)
                            )
                            
                            // White center dot
                            drawScope.drawCircle(
                                color = Color.White,
                                radius = droneRadius * 0.35f,
                                center = Offset(projected.x, droneY)
                            )
                            
                            // Glow cone down to the floor
                            val shadowPath = Path().apply {
                                moveTo(projected.x, droneY)
                                lineTo(projected.x - droneRadius * 1.6f, projected.y)
                                lineTo(projected.x + droneRadius * 1.6f, projected.y)
                                close()
                            }
                            // The cone runs from the drone's center down to the anchor level and
                            // is 3.2 drone radii wide at its base. It is drawn after the orb, so
                            // its translucent fill lies over the orb's lower half.
                            drawScope.drawPath(path = shadowPath, color = Color(0xFFFF0055).copy(alpha = 0.2f))
                        }

                        ObstacleType.QUANTUM_GATE -> {
                            val gateW = blockScale * 1.1f
                            val gateH = blockScale * 1.6f
                            
                            // Portal frame
                            val portalAlpha = 0.8f
                            // The quantum gate is an outline only, 1.1 by 1.6 scale units,
                            // standing on the anchor, with a stroke of at least 3 px.
                            drawScope.drawRect(
                                color = Color(0xFF00FF88).copy(alpha = portalAlpha),
                                topLeft = Offset(projected.x - gateW * 0.5f, projected.y - gateH),
                                size = Size(gateW, gateH),
                                style = Stroke(width = (blockScale * 0.08f).coerceAtLeast(3f))
                            )
                        }
                    }
                }
            }
        }
    }

    private fun drawCollectibles(
        drawScope: DrawScope,
        camera: Camera3D,
        trackSegments: List<TrackSegment>,
        globalTime: Float,
        screenWidth: Float,
        screenHeight: Float
    ) {
        // Within each segment, coins are drawn before power-ups. Segments are handled one at a
        // time, though, so a later segment's coins can be drawn over an earlier segment's
        // power-ups.
        for (segment in trackSegments) {
            // Coins
            for (coin in segment.coins) {
                // Collected coins are skipped before projection, so they are neither projected nor
                // drawn.
                if (coin.isCollected) continue
                val projected = camera.project(coin.position, screenWidth, screenHeight)
                if (projected.isVisible) {
                    val coinScale = projected.scale.coerceIn(8f, 160f)
                    
                    // Spin illusion by squashing the coin's width
                    val spinStretch = abs(cos(globalTime * 5f + coin.position.z * 0.2f)).coerceAtLeast(0.2f)
                    // spinStretch above is the absolute cosine of a phase offset by the coin's z,
                    // so coins along a run turn in a ripple and not in unison. The 0.2 floor keeps
                    // an edge-on coin as a visible sliver. Height is 0.56·scale and width is that
                    // times spinStretch: at scale 100 with stretch 0.5, the coin is 56 px tall and
                    // 28 px wide.
                    val ovalW = coinScale * 0.28f * 2f * spinStretch
                    val ovalH = coinScale * 0.28f * 2f
                    
                    // Exterior radiant glowing aura
                    drawScope.drawOval(
                        color = Color(0xFFFFD700).copy(alpha = 0.40f),
                        topLeft = Offset(projected.x - ovalW * 0.6f, projected.y - ovalH * 0.6f),
                        size = Size(ovalW * 1.2f, ovalH * 1.2f)
                    )
                    
                    // The aura drawn just before is 1.2 times the coin's size around the same
                    // center, so it shows as a rim around this gradient face.
                    drawScope.drawOval(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xFFFFB300),
                                Color(0xFFFFF176),
                                Color(0xFFFF8F00)
                            )
                        ),
                        topLeft = Offset(projected.x - ovalW * 0.5f, projected.y - ovalH * 0.5f),
                        size = Size(ovalW, ovalH)
                    )

                    // Center coin shine ring
                    if (spinStretch > 0.45f) {
                        // The shine ring appears only while spinStretch exceeds 0.45, so it
                        // vanishes as the coin turns toward edge-on.
                        drawScope.drawOval(
                            color = Color(0xFFFFF9C4),
                            topLeft = Offset(projected.x - ovalW * 0.3f, projected.y - ovalH * 0.3f),
                            size = Size(ovalW * 0.6f, ovalH * 0.6f),
                            style = Stroke(width = (coinScale * 0.035f).coerceAtLeast(1.5f))
                        )
                    }
                }
            }

            // Power-ups drawn as bobbing glowing orbs
            for (pu in segment.powerUps) {
                if (pu.isCollected) continue
                val projected = camera.project(pu.position, screenWidth, screenHeight)
                if (projected.isVisible) {
                    val puScale = projected.scale.coerceIn(12f, 200f)
                    // Bobbing is ±0.08·scale, with the phase shifted by the power-up's id so
                    // neighbours bob out of step.
                    val bobbing = sin(globalTime * 4f + pu.id) * puScale * 0.08f

                    val centerY = projected.y + bobbing
                    // gemRadius is 0.36·scale. The halo ring is 1.25 times this radius, and the
                    // orb's gradient is centered 0.2 radius up and to the left to give an
                    // off-center glint.
                    val gemRadius = puScale * 0.36f

                    // Each power-up type supplies its own neon color, used for the halo and as the
                    // orb's middle gradient stop.
                    val neonColor = Color(pu.type.colorHex)

                    // Halo circle around icon
                    drawScope.drawCircle(
                        color = neonColor.copy(alpha = 0.85f),
                        radius = gemRadius * 1.25f,
                        center = Offset(projected.x, centerY),
                        style = Stroke(width = (puScale * 0.04f).coerceAtLeast(2f))
                    )

                    // Inner sparkling glowing orb
                    drawScope.drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.White,
                                neonColor,
                                Color(0xFF0F1228)
                            ),
                            center = Offset(projected.x - gemRadius * 0.2f, centerY - gemRadius * 0.2f),
                            radius = gemRadius
                        ),
                        radius = gemRadius,
                        center = Offset(projected.x, centerY)
                    )

                    // Bright center highlight
                    drawScope.drawCircle(
                        color = Color.White.copy(alpha = 0.9f),
                        radius = gemRadius * 0.4f,
                        center = Offset(projected.x, centerY)
                    )
                }
            }
        }
    }

    private fun drawSpeedWarpLines(
        drawScope: DrawScope,
        globalTime: Float,
        isJetBoost: Boolean,
        screenWidth: Float,
        screenHeight: Float
    ) {
        // Jet boost doubles the count from 14 to 28 and switches the color to pink; below it also
        // lengthens lines by 1.6 and widens the strokes.
        val count = if (isJetBoost) 28 else 14
        val activeColor = if (isJetBoost) Color(0xFFFF007F) else Color(0xFF00F0FF)
        
        // Fixed seed so the lines stay in the same place every frame
        val warpRandom = Random(123)
        // A fresh Random(123) on each call replays the same sequence every frame, so the lines
        // stay put. Each line consumes exactly four values in order: angle, offset, length, then
        // alpha. The first 14 boost lines therefore match the 14 normal lines in angle, offset and
        // alpha, and any change to that order reshuffles every line.
        repeat(count) {
            val angle = warpRandom.nextFloat() * Math.PI.toFloat() * 2f
            // Lines start 0.15 to 0.6 screen widths from the center and point straight outward
            // along their angle.
            val baseOffset = warpRandom.nextFloat() * screenWidth * 0.45f + screenWidth * 0.15f
            // Length is 60 to 180 px, or 96 to 288 px under boost.
            val length = (warpRandom.nextFloat() * 120f + 60f) * (if (isJetBoost) 1.6f else 1.0f)
            
            val cx = screenWidth * 0.5f
            // The radial center sits at mid-width and 48% of the height, just above the middle of
            // the screen.
            val cy = screenHeight * 0.48f

            val lineStartX = cx + cos(angle) * baseOffset
            val lineStartY = cy + sin(angle) * baseOffset
            val lineEndX = cx + cos(angle) * (baseOffset + length)
            val lineEndY = cy + sin(angle) * (baseOffset + length)

            drawScope.drawLine(
                color = activeColor.copy(alpha = warpRandom.nextFloat() * 0.65f + 0.25f),
                start = Offset(lineStartX, lineStartY),
                end = Offset(lineEndX, lineEndY),
                strokeWidth = if (isJetBoost) 3.5f else 2f,
                cap = StrokeCap.Round
            )
        }
    }

    private fun drawParticles(drawScope: DrawScope) {
        // Opacity is the fraction of life remaining, and it also scales the radius, so each
        // particle fades and shrinks linearly to nothing. A hit shard at life 0.3 of 0.6, for
        // example, is drawn at half alpha and half size. Every particle the spawn methods create
        // has a nonzero maxLife.
        particles.forEach { p ->
            val opacity = (p.life / p.maxLife).coerceIn(0f, 1f)
            drawScope.drawCircle(
                color = p.color.copy(alpha = opacity),
                radius = p.size * opacity,
                center = Offset(p.x, p.y)
            )
        }
    }
}
