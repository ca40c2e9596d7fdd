/*
 * Draws an animated stick-figure runner on a Compose canvas from a 3D world position. The figure
 * stands on a hoverboard and gets extra effects for active power-ups. Each frame the caller should
 * run update first, which advances the shared animTime and the timers. drawCharacter then builds a
 * pose from animState and animTime through calculateJoints and projects every joint with Camera3D.
 * It paints the parts back to front: shadow, jet flames, board, legs, torso, arms, head, and
 * finally the auras. Sizes come from the clamped projected scale of the root point, so the figure
 * shrinks and grows with depth.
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
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.bridanor.app.data.model.CharacterItem
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.game.engine.Camera3D
import com.bridanor.app.game.engine.Point2D
import com.bridanor.app.game.engine.Vector3

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Holds the mutable animation state for one character; the draw helpers read animTime, so the
 * instance should not be shared between characters drawn in the same frame.
 */
class CharacterRenderer {

    /**
     * Phase in radians that drives the sine-based poses and effects; it grows without bound at a
     * rate set per state in update.
     */
    var animTime = 0f
    var animState = CharacterAnimState.RUNNING
    /**
     * While above 0.05 the primary colour is drawn white; update drains it at 4 per second, so a
     * value of 1 flashes for about 0.24 s.
     */
    var hitFlashTimer = 0f
    /**
     * Only advances once it is already inside 0.001..0.999, so a value of exactly 0 stays put
     * until something else sets it above 0.001.
     */
    var deathProgress = 0f
    var reviveProgress = 0f
    var slideProgress = 0f
    var laneSwitchProgress = 0f

    /**
     * Call once per frame before drawCharacter; dt is in seconds and speedRatio only affects the
     * RUNNING rate.
     */
    fun update(dt: Float, state: CharacterAnimState, speedRatio: Float = 1.0f) {
        animState = state
        // Example: RUNNING with speedRatio 1 advances animTime by 10 per second, so one full
        // stride (2π) takes about 0.63 s; IDLE at 1.5 gives a slow breath.
        val speedMult = when (state) {
            CharacterAnimState.RUNNING -> 10f * speedRatio
            CharacterAnimState.JUMPING -> 4f
            CharacterAnimState.SLIDING -> 8f
            CharacterAnimState.IDLE -> 1.5f
            else -> 6f
        }
        animTime += dt * speedMult

        // Drains at 4 per second and is clamped so it never goes negative.
        if (hitFlashTimer > 0f) {
            hitFlashTimer = (hitFlashTimer - dt * 4f).coerceAtLeast(0f)
        }

        // At 1.5 per second a death started at 0.001 reaches 1 in about 0.67 s; once at 1 it falls
        // outside the range and stops.
        if (deathProgress in 0.001f..0.999f) {
            deathProgress = (deathProgress + dt * 1.5f).coerceAtMost(1f)
        }
        // Runs at 2 per second, so a full revive takes about 0.5 s; like death, it must first be
        // set into the range to start.
        if (reviveProgress in 0.001f..0.999f) {
            reviveProgress = (reviveProgress + dt * 2f).coerceAtMost(1f)
        }
    }

    /**
     * World-space positions of the nine pose points, all offsets from the character's base
     * position, with y pointing up.
     */
    private data class CharacterJoints(
        val hips: Vector3,
        val torso: Vector3,
        val head: Vector3,
        val leftHand: Vector3,
        val rightHand: Vector3,
        val leftKnee: Vector3,
        val rightKnee: Vector3,
        val leftFoot: Vector3,
        val rightFoot: Vector3
    )

    /**
     * Returns a pose chosen by animState. RUNNING and IDLE oscillate with animTime, while JUMPING,
     * SLIDING and every other state are fixed poses.
     */
    private fun calculateJoints(basePos: Vector3): CharacterJoints {
        val x = basePos.x
        val y = basePos.y
        val z = basePos.z

        return when (animState) {
            CharacterAnimState.RUNNING -> {
                // Hands and feet swing in z with sin while knees and feet lift with cos. The left
                // limbs use +cos and the right limbs use -cos, and max(0, …) clamps the negative
                // half to zero. As a result, at most one knee and foot is raised at any moment.
                val stride = sin(animTime)
                val strideCos = cos(animTime)
                // abs(sin(2t)) peaks at 0.08 four times per 2π stride cycle and lifts hips, torso
                // and head together.
                val bob = abs(sin(animTime * 2f)) * 0.08f

                CharacterJoints(
                    hips = Vector3(x, y + 0.95f + bob, z),
                    torso = Vector3(x, y + 1.45f + bob, z + 0.08f),
                    head = Vector3(x, y + 1.85f + bob, z + 0.12f),
                    leftHand = Vector3(x - 0.35f, y + 1.25f - stride * 0.20f, z + stride * 0.40f),
                    rightHand = Vector3(x + 0.35f, y + 1.25f + stride * 0.20f, z - stride * 0.40f),
                    leftKnee = Vector3(x - 0.20f, y + 0.55f + max(0f, strideCos * 0.15f), z - stride * 0.20f),
                    rightKnee = Vector3(x + 0.20f, y + 0.55f + max(0f, -strideCos * 0.15f), z + stride * 0.20f),
                    leftFoot = Vector3(x - 0.22f, y + 0.08f + max(0f, strideCos * 0.25f), z - stride * 0.45f),
                    rightFoot = Vector3(x + 0.22f, y + 0.08f + max(0f, -strideCos * 0.25f), z + stride * 0.45f)
                )
            }
            // Fixed tuck with both arms raised to y+1.45 and the legs folded at unequal heights;
            // animTime has no effect here.
            CharacterAnimState.JUMPING -> {
                CharacterJoints(
                    hips = Vector3(x, y + 0.85f, z),
                    torso = Vector3(x, y + 1.35f, z - 0.05f),
                    head = Vector3(x, y + 1.75f, z),
                    leftHand = Vector3(x - 0.40f, y + 1.45f, z - 0.15f),
                    rightHand = Vector3(x + 0.40f, y + 1.45f, z - 0.15f),
                    leftKnee = Vector3(x - 0.22f, y + 0.70f, z + 0.25f),
                    rightKnee = Vector3(x + 0.22f, y + 0.65f, z - 0.15f),
                    leftFoot = Vector3(x - 0.24f, y + 0.45f, z + 0.15f),
                    rightFoot = Vector3(x + 0.24f, y + 0.35f, z - 0.20f)
                )
            }
            // Low pose with hips at 0.35, the torso and head shifted to negative z, and the feet
            // pushed to z+0.55.
            CharacterAnimState.SLIDING -> {
                CharacterJoints(
                    hips = Vector3(x, y + 0.35f, z - 0.30f),
                    torso = Vector3(x, y + 0.55f, z - 0.60f),
                    head = Vector3(x, y + 0.80f, z - 0.75f),
                    leftHand = Vector3(x - 0.38f, y + 0.18f, z - 0.30f),
                    rightHand = Vector3(x + 0.38f, y + 0.18f, z - 0.30f),
                    leftKnee = Vector3(x - 0.20f, y + 0.25f, z + 0.10f),
                    rightKnee = Vector3(x + 0.20f, y + 0.25f, z + 0.10f),
                    leftFoot = Vector3(x - 0.22f, y + 0.08f, z + 0.55f),
                    rightFoot = Vector3(x + 0.22f, y + 0.08f, z + 0.55f)
                )
            }
            CharacterAnimState.IDLE -> {
                // Amplitude 0.03 scaled by 1, 1.5 and 2 for hips, torso and head, so the head
                // moves most (±0.06).
                val breath = sin(animTime * 2f) * 0.03f
                CharacterJoints(
                    hips = Vector3(x, y + 0.95f + breath, z),
                    torso = Vector3(x, y + 1.45f + breath * 1.5f, z),
                    head = Vector3(x, y + 1.85f + breath * 2.0f, z),
                    leftHand = Vector3(x - 0.35f, y + 1.15f, z + 0.1f),
                    rightHand = Vector3(x + 0.35f, y + 1.15f, z + 0.1f),
                    leftKnee = Vector3(x - 0.20f, y + 0.50f, z),
                    rightKnee = Vector3(x + 0.20f, y + 0.50f, z),
                    leftFoot = Vector3(x - 0.22f, y + 0.08f, z),
                    rightFoot = Vector3(x + 0.22f, y + 0.08f, z)
                )
            }
            else -> {
                // Neutral standing pose used for any state not handled above.
                CharacterJoints(
                    hips = Vector3(x, y + 0.95f, z),
                    torso = Vector3(x, y + 1.45f, z),
                    head = Vector3(x, y + 1.85f, z),
                    leftHand = Vector3(x - 0.35f, y + 1.15f, z),
                    rightHand = Vector3(x + 0.35f, y + 1.15f, z),
                    leftKnee = Vector3(x - 0.20f, y + 0.50f, z),
                    rightKnee = Vector3(x + 0.20f, y + 0.50f, z),
                    leftFoot = Vector3(x - 0.22f, y + 0.08f, z),
                    rightFoot = Vector3(x + 0.22f, y + 0.08f, z)
                )
            }
        }
    }

    /**
     * Projects the pose and paints it into drawScope; screenWidth and screenHeight are passed
     * straight to Camera3D.project. The set of active power-ups only toggles overlay effects, and
     * hasInvulnerability forces the gold shield.
     */
    fun drawCharacter(
        drawScope: DrawScope,
        camera: Camera3D,
        character: CharacterItem,
        worldPos: Vector3,
        activePowerUps: Set<PowerUpType>,
        hasInvulnerability: Boolean,
        screenWidth: Float,
        screenHeight: Float,
        dynamicShadows: Boolean = true
    ): Unit = with(drawScope) {
        // 1. Draw Dynamic Shadow (3D projected)
        if (dynamicShadows) drawDynamicShadow(drawScope, camera, worldPos, screenWidth, screenHeight)

        // The pose comes from animState and animTime as set by the last update call.
        val joints = calculateJoints(worldPos)

        // Project joints to screen space
        val pRoot = camera.project(worldPos, screenWidth, screenHeight)
        // Only the projected x, y, isVisible and, for the root, scale are used below.
        val pHips = camera.project(joints.hips, screenWidth, screenHeight)
        val pTorso = camera.project(joints.torso, screenWidth, screenHeight)
        val pHead = camera.project(joints.head, screenWidth, screenHeight)
        val pLeftHand = camera.project(joints.leftHand, screenWidth, screenHeight)
        val pRightHand = camera.project(joints.rightHand, screenWidth, screenHeight)
        val pLeftFoot = camera.project(joints.leftFoot, screenWidth, screenHeight)
        val pRightFoot = camera.project(joints.rightFoot, screenWidth, screenHeight)
        val pLeftKnee = camera.project(joints.leftKnee, screenWidth, screenHeight)
        val pRightKnee = camera.project(joints.rightKnee, screenWidth, screenHeight)

        // Skips the whole figure only when both the root and the head fail the visibility test;
        // otherwise each part checks its own points.
        if (!pRoot.isVisible && !pHead.isVisible) return

        // Every size below is a fraction of this value. Clamping to 12..220 keeps very distant or
        // very close figures drawable; for example, a projected scale of 300 is drawn as 220.
        val scale = pRoot.scale.coerceIn(12f, 220f)
        
        // Hit flash turns the primary color white
        val finalColorPrimary = if (hitFlashTimer > 0.05f) Color.White else character.colorPrimary
        // Only the primary colour takes the hit flash; secondary and neon stay unchanged.
        val finalColorSecondary = character.colorSecondary
        val finalColorNeon = character.colorNeon

        // Render Jet Boost flames behind the character if active
        if (PowerUpType.JET_BOOST in activePowerUps) {
            // Drawn before the board and body so the flames appear behind them.
            drawJetBoostFx(drawScope, pTorso, scale)
        }

        // 3. Modern Hoverboard / Cyber Skate
        drawHoverboard(drawScope, pLeftFoot, pRightFoot, pRoot, scale, finalColorNeon)

        // 4. High Definition Joint Rendering
        val limbThickness = (scale * 0.12f).coerceAtLeast(3.0f)
        // With the floors, the limbs stay at least 3 px thick and the joints at least 4 px wide at
        // the minimum scale of 12. At scale 100 they are 12 and 15.
        val jointRadius = (scale * 0.15f).coerceAtLeast(4.0f)

        // Left Leg
        if (pHips.isVisible && pLeftFoot.isVisible) {
            // The hip end is offset 0.08·scale to the left; the knee point is used without its own
            // visibility check.
            val legPath = Path().apply {
                moveTo(pHips.x - scale * 0.08f, pHips.y)
                lineTo(pLeftKnee.x, pLeftKnee.y)
                lineTo(pLeftFoot.x, pLeftFoot.y)
            }
            drawPath(
                path = legPath,
                color = finalColorSecondary,
                style = Stroke(width = limbThickness, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
            // The neon dot marks the foot.
            drawCircle(color = finalColorNeon, radius = jointRadius, center = Offset(pLeftFoot.x, pLeftFoot.y))
        }

        // Right Leg
        if (pHips.isVisible && pRightFoot.isVisible) {
            // This mirrors the left leg with a +0.08·scale hip offset.
            val legPath = Path().apply {
                moveTo(pHips.x + scale * 0.08f, pHips.y)
                lineTo(pRightKnee.x, pRightKnee.y)
                lineTo(pRightFoot.x, pRightFoot.y)
            }
            drawPath(
                path = legPath,
                color = finalColorSecondary,
                style = Stroke(width = limbThickness, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
            // Right foot marker.
            drawCircle(color = finalColorNeon, radius = jointRadius, center = Offset(pRightFoot.x, pRightFoot.y))
        }

        // Torso / Chassis
        if (pTorso.isVisible && pHips.isVisible) {
            // Width tracks scale; height is the screen gap from torso to hips, with a floor of
            // 0.25·scale so a squashed pose still shows a body.
            val torsoWidth = scale * 0.38f
            // Example: at scale 100 with hips 40 px below the torso, height is 40, the rectangle
            // starts 8 px above the torso point and is 38×48 px.
            val torsoHeight = (pHips.y - pTorso.y).coerceAtLeast(scale * 0.25f)
            val torsoRect = Rect(
                left = pTorso.x - torsoWidth * 0.5f,
                top = pTorso.y - torsoHeight * 0.20f,
                right = pTorso.x + torsoWidth * 0.5f,
                bottom = pHips.y
            )
            // Filled body first, so the neon outline that follows sits on top of it.
            drawRoundRect(
                color = finalColorPrimary,
                topLeft = Offset(torsoRect.left, torsoRect.top),
                size = Size(torsoRect.width, torsoRect.height),
                cornerRadius = CornerRadius(scale * 0.08f)
            )
            // Engine Core Glow
            drawRoundRect(
                color = finalColorNeon,
                topLeft = Offset(torsoRect.left + torsoWidth * 0.15f, torsoRect.top + torsoHeight * 0.1f),
                size = Size(torsoWidth * 0.7f, torsoHeight * 0.7f),
                cornerRadius = CornerRadius(scale * 0.05f),
                style = Stroke(width = (scale * 0.035f).coerceAtLeast(2.0f))
            )
        }

        // Arms
        val armWidth = (scale * 0.09f).coerceAtLeast(2.5f)
        // Arms depend only on torso visibility; the hand points are drawn wherever they project.
        if (pTorso.isVisible) {
            // Left Arm
            drawLine(
                color = finalColorSecondary,
                start = Offset(pTorso.x - scale * 0.18f, pTorso.y),
                end = Offset(pLeftHand.x, pLeftHand.y),
                strokeWidth = armWidth,
                cap = StrokeCap.Round
            )
            // Hand dots have no minimum size, unlike the leg joints.
            drawCircle(color = finalColorNeon, radius = scale * 0.06f, center = Offset(pLeftHand.x, pLeftHand.y))

            // Right Arm
            drawLine(
                color = finalColorSecondary,
                start = Offset(pTorso.x + scale * 0.18f, pTorso.y),
                end = Offset(pRightHand.x, pRightHand.y),
                strokeWidth = armWidth,
                cap = StrokeCap.Round
            )
            // Right hand marker, same radius as the left.
            drawCircle(color = finalColorNeon, radius = scale * 0.06f, center = Offset(pRightHand.x, pRightHand.y))
        }

        // 5. Head & Helmet / Visor
        if (pHead.isVisible) {
            // Helmet, visor and scanner line are all sized from this radius (0.18·scale).
            val helmetRadius = scale * 0.18f
            // Hood / Helmet
            drawCircle(color = finalColorSecondary, radius = helmetRadius, center = Offset(pHead.x, pHead.y))
            // The inner disc is 85% of the helmet and shifted down by 10% of its radius, leaving a
            // secondary-colour rim that is thicker at the top.
            drawCircle(color = finalColorPrimary, radius = helmetRadius * 0.85f, center = Offset(pHead.x, pHead.y + helmetRadius * 0.1f))
            
            // Digital Visor HUD
            val visorWidth = helmetRadius * 1.4f
            // The visor is 1.4 times the helmet radius wide and half the radius tall, sitting just
            // above the head centre line.
            val visorHeight = helmetRadius * 0.5f
            drawRoundRect(
                color = finalColorNeon,
                topLeft = Offset(pHead.x - visorWidth * 0.5f, pHead.y - visorHeight * 0.1f),
                size = Size(visorWidth, visorHeight),
                cornerRadius = CornerRadius(scale * 0.04f)
            )
            
            // Scanner line in visor
            drawLine(
                color = Color.White.copy(alpha = 0.85f),
                start = Offset(pHead.x - visorWidth * 0.35f, pHead.y),
                end = Offset(pHead.x + visorWidth * 0.35f, pHead.y),
                strokeWidth = (scale * 0.03f).coerceAtLeast(1.5f),
                cap = StrokeCap.Round
            )
        }

        // 6. Power-up FX Rendering
        
        // Shield / Invulnerability Aura
        if (PowerUpType.SHIELD in activePowerUps || hasInvulnerability) {
            // Gold for invulnerability takes precedence over the cyan shield colour when both
            // apply.
            drawShieldDome(drawScope, pTorso, scale, if (hasInvulnerability) Color(0xFFFFD700) else Color(0xFF00F0FF))
        }

        // Magnet Aura Rings
        if (PowerUpType.MAGNET in activePowerUps) {
            // Drawn after the shield, so the orbs appear on top of it.
            drawMagnetAura(drawScope, pTorso, scale)
        }

        // Coin Multiplier / Score Burst
        if (PowerUpType.COIN_2X in activePowerUps) {
            // Anchored at the head rather than the torso.
            drawCoinMultiplierAura(drawScope, pHead, scale)
        }
    }

    /**
     * Draws an ellipse on the ground under the character, fading and growing as the character
     * rises above y = 0.
     */
    private fun drawDynamicShadow(
        drawScope: DrawScope,
        camera: Camera3D,
        worldPos: Vector3,
        screenWidth: Float,
        screenHeight: Float
    ) = with(drawScope) {
        // Project point onto world ground (y = 0.02)
        val groundPos = Vector3(worldPos.x, 0.02f, worldPos.z)
        // Projecting a ground point rather than the body keeps the shadow on the floor during
        // jumps.
        val pGround = camera.project(groundPos, screenWidth, screenHeight)
        
        if (pGround.isVisible) {
            // Negative heights count as 0.
            val heightAboveGround = worldPos.y.coerceAtLeast(0f)
            // Example: at height 0 the fade clamps from 1.0 to 0.75, giving alpha 0.49 after the
            // 0.65 factor. At height 2 it is 0.3, giving alpha 0.195.
            val shadowFade = (1.0f - (heightAboveGround * 0.35f)).coerceIn(0.15f, 0.75f)
            // Grows by 0.15 per unit of height: 0.6 on the ground, 0.9 at height 2.
            val shadowSizeFactor = (0.6f + heightAboveGround * 0.15f)
            // The floor of 6 px keeps a far shadow visible.
            val scale = (pGround.scale * shadowSizeFactor).coerceAtLeast(6f)
            
            // The ellipse is 2.6 times as wide as it is tall.
            val shadowWidth = scale
            val shadowHeight = scale * 0.38f
            
            // Centred on the projected ground point.
            drawOval(
                color = Color.Black.copy(alpha = shadowFade * 0.65f),
                topLeft = Offset(pGround.x - shadowWidth * 0.5f, pGround.y - shadowHeight * 0.5f),
                size = Size(shadowWidth, shadowHeight)
            )
        }
    }

    /**
     * Draws a board centred between the feet and placed just below the lower one on screen.
     */
    private fun drawHoverboard(
        drawScope: DrawScope,
        pFootL: Point2D,
        pFootR: Point2D,
        pBase: Point2D,
        scale: Float,
        color: Color
    ): Unit = with(drawScope) {
        // Only the root point gates the board; foot visibility is not checked.
        if (!pBase.isVisible) return

        // Centre x is the midpoint of the two feet.
        val centerX = (pFootL.x + pFootR.x) * 0.5f
        // Screen y grows downward, so max picks the lower foot, and the board sits 0.04·scale
        // below it.
        val verticalOffset = max(pFootL.y, pFootR.y) + scale * 0.04f

        // The board is 0.65·scale wide and 0.12·scale tall.
        val boardWidth = scale * 0.65f
        val boardHeight = scale * 0.12f

        // Base Neon Glow Board
        drawRoundRect(
            brush = Brush.horizontalGradient(
                colors = listOf(Color(0xFF16192E), color, Color(0xFF16192E))
            ),
            topLeft = Offset(centerX - boardWidth * 0.5f, verticalOffset - boardHeight * 0.5f),
            size = Size(boardWidth, boardHeight),
            cornerRadius = CornerRadius(scale * 0.04f)
        )
        
        // Wheels
        drawCircle(color = color.copy(alpha = 0.8f), radius = scale * 0.08f, center = Offset(centerX - boardWidth * 0.35f, verticalOffset + boardHeight * 0.4f))
        // Wheels sit at ±35% of the board width and slightly below its centre.
        drawCircle(color = color.copy(alpha = 0.8f), radius = scale * 0.08f, center = Offset(centerX + boardWidth * 0.35f, verticalOffset + boardHeight * 0.4f))
    }

    /**
     * Draws a pulsing ring around the torso in the given colour.
     */
    private fun drawShieldDome(drawScope: DrawScope, pTorso: Point2D, scale: Float, color: Color): Unit =
        with(drawScope) {
            // Nothing is drawn when the torso point is off-screen.
            if (!pTorso.isVisible) return
            // Base radius is 0.65·scale before the pulse is applied.
            val domeRadius = scale * 0.65f
            
            // Pulse oscillates between 0.84 and 1.0 at six times the animTime rate.
            val pulse = 0.92f + sin(animTime * 6f) * 0.08f
            // The gradient uses the same radius as the ring, so the stroke lies at the outer, most
            // opaque stop.
            val shieldBrush = Brush.radialGradient(
                colors = listOf(
                    color.copy(alpha = 0.05f),
                    color.copy(alpha = 0.35f),
                    color.copy(alpha = 0.85f)
                ),
                center = Offset(pTorso.x, pTorso.y),
                radius = domeRadius * pulse
            )
            
            // A stroke only, with a minimum width of 2 px, so the body stays visible inside the
            // ring.
            drawCircle(
                brush = shieldBrush,
                radius = domeRadius * pulse,
                center = Offset(pTorso.x, pTorso.y),
                style = Stroke(width = (scale * 0.05f).coerceAtLeast(2.0f))
            )
        }

    /**
     * Draws three cyan orbs orbiting the torso.
     */
    private fun drawMagnetAura(drawScope: DrawScope, pTorso: Point2D, scale: Float): Unit =
        with(drawScope) {
            // Nothing is drawn when the torso point is off-screen.
            if (!pTorso.isVisible) return
            // Base radius is 0.55·scale.
            val radius = scale * 0.55f
            
            // Rotating magnetic field orbs
            val rotOffset = animTime * 4f
            // The orbs are spaced 120° apart and all rotate at four times the animTime rate.
            for (i in 0 until 3) {
                // The angle is in radians.
                val angle = rotOffset + (i * 2f * Math.PI.toFloat() / 3f)
                // The orbit is an ellipse with half-width 0.44·scale and half-height 0.22·scale,
                // giving a flattened, ring-like look.
                val arcX = pTorso.x + cos(angle) * radius * 0.8f
                // Vertical half-axis of the same ellipse.
                val arcY = pTorso.y + sin(angle) * radius * 0.4f
                
                // Each orb is 0.06·scale across in radius.
                drawCircle(
                    color = Color(0xFF00F0FF).copy(alpha = 0.75f),
                    radius = scale * 0.06f,
                    center = Offset(arcX, arcY)
                )
            }
        }

    /**
     * Draws a single gold dot above the head.
     */
    private fun drawCoinMultiplierAura(drawScope: DrawScope, pHead: Point2D, scale: Float): Unit =
        with(drawScope) {
            // Nothing is drawn when the head point is off-screen.
            if (!pHead.isVisible) return
            // The dot sits 0.28·scale above the projected head point.
            val sparkleY = pHead.y - scale * 0.28f
            
            // Its radius is 0.1·scale.
            drawCircle(
                color = Color(0xFFFFD700).copy(alpha = 0.85f),
                radius = scale * 0.1f,
                center = Offset(pHead.x, sparkleY)
            )
        }

    /**
     * Draws two flickering triangular flames below the torso.
     */
    private fun drawJetBoostFx(drawScope: DrawScope, pTorso: Point2D, scale: Float): Unit =
        with(drawScope) {
            // Nothing is drawn when the torso point is off-screen.
            if (!pTorso.isVisible) return
            // Length swings between 0.5 and 0.7 times scale at 20 times the animTime rate, with a
            // minimum of 10 px.
            val boostLen = (scale * 0.5f + absSin(animTime * 20f) * 0.2f * scale).coerceAtLeast(10f)
            // Each flame's base width is 0.18·scale.
            val boostWidth = scale * 0.18f

            // Back flames
            val flamePathL = Path().apply {
                // Left flame apex starts 0.15·scale left of the torso and 0.1·scale below it.
                moveTo(pTorso.x - scale * 0.15f, pTorso.y + scale * 0.1f)
                // The tip point reaches boostLen further down.
                lineTo(pTorso.x - scale * 0.15f - boostWidth * 0.5f, pTorso.y + scale * 0.1f + boostLen)
                // Closes the triangle back at the starting height.
                lineTo(pTorso.x - scale * 0.15f + boostWidth * 0.5f, pTorso.y + scale * 0.1f)
            }
            // Pink to gold to transparent, blending vertically.
            drawPath(
                path = flamePathL,
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFFFF007F), Color(0xFFFFD700), Color.Transparent)
                )
            )

            // Mirror of the left flame about the torso.
            val flamePathR = Path().apply {
                // Right flame apex starts 0.15·scale right of the torso.
                moveTo(pTorso.x + scale * 0.15f, pTorso.y + scale * 0.1f)
                // The tip point reaches boostLen further down.
                lineTo(pTorso.x + scale * 0.15f + boostWidth * 0.5f, pTorso.y + scale * 0.1f + boostLen)
                // Closes the triangle back at the starting height.
                lineTo(pTorso.x + scale * 0.15f - boostWidth * 0.5f, pTorso.y + scale * 0.1f)
            }
            // Same gradient as the left flame.
            drawPath(
                path = flamePathR,
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFFFF007F), Color(0xFFFFD700), Color.Transparent)
                )
            )
        }

    /**
     * Gives a value in 0..1 that peaks twice per 2π, used for the flame flicker.
     */
    private fun absSin(t: Float): Float = kotlin.math.abs(sin(t))
}
