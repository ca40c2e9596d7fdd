package com.bridanor.app.game.engine

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

// ================================================================
// AGON RUSH - CINEMATIC 3D PROJECTION & SCREEN SHAKE CAMERA
// ================================================================

class Camera3D(
    var position: Vector3 = Vector3(0f, 3.8f, -6.5f),
    var target: Vector3 = Vector3(0f, 1.4f, 8.0f),
    var fov: Float = 68f,
    var near: Float = 0.5f,
    var far: Float = 140f
) {
    var rollAngle = 0f  // Dynamic camera banking during lane changes
    var pitchAngle = 0f
    var shakeX = 0f
    var shakeY = 0f

    // Updates camera position to trail behind the player and applies screen shake
    fun updateFollow(playerPos: Vector3, playerVelocityZ: Float, laneBankingRatio: Float, isJetBoosting: Boolean, screenShakeIntensity: Float, dt: Float) {
        // Camera trails behind the player's continuous track Z position
        val targetCamZ = playerPos.z - 6.2f
        
        // Camera height tracks player's jumps
        val targetCamY = 3.4f + playerPos.y * 0.45f
        
        // Camera tracks player's lane movement horizontally with heavy dampening
        val targetCamX = playerPos.x * 0.72f
        
        // Smoothly interpolate camera position movements
        val lerpFactor = (10.0f * dt).coerceIn(0.01f, 1.0f)
        // Z is assigned directly, so the camera stays exactly 6.2 behind at any speed; only X and
        // Y ease, at 0.16 per frame for dt 0.016.
        position = Vector3(
            position.x + (targetCamX - position.x) * lerpFactor,
            position.y + (targetCamY - position.y) * lerpFactor,
            targetCamZ
        )

        // Dynamic Target Lookahead
        val lookAheadDist = if (isJetBoosting) 18.0f else 14.0f
        target = Vector3(
            playerPos.x * 0.35f,
            1.2f + playerPos.y * 0.30f,
            playerPos.z + lookAheadDist
        )

        // FOV stretching during boost (speed rush effect!)
        val targetFov = if (isJetBoosting) 82f else 68f
        // The clamp to 1 makes a long frame land on the target FOV instead of overshooting it.
        fov += (targetFov - fov) * (6.0f * dt).coerceIn(0f, 1f)

        // Camera Banking/Rolling when switching lanes
        val targetRoll = -laneBankingRatio * 0.045f
        // Roll leans against the banking ratio; a ratio of 1 gives -0.045 radians.
        rollAngle += (targetRoll - rollAngle) * (8.0f * dt).coerceIn(0f, 1f)

        // Random screen shake scaled by the given intensity
        if (screenShakeIntensity > 0.001f) {
            // A fresh offset in [-intensity, intensity) every frame, so shake stops as soon as
            // intensity drops.
            shakeX = (Math.random().toFloat() * 2.0f - 1.0f) * screenShakeIntensity
            shakeY = (Math.random().toFloat() * 2.0f - 1.0f) * screenShakeIntensity
        } else {
            shakeX = 0f
            shakeY = 0f
        }
    }

    // Projects a 3D world vector to a 2D screen coordinate with full rotation and perspective scaling
    fun project(worldPos: Vector3, screenWidth: Float, screenHeight: Float): Point2D {
        // Translate vector relative to camera position
        var relX = worldPos.x - position.x + shakeX
        var relY = worldPos.y - position.y + shakeY
        val relZ = worldPos.z - position.z

        // Cull objects that are behind the camera or too far away in the horizon
        if (relZ <= near || relZ >= far) {
            // The near check also keeps relZ positive and nonzero for the divisions below.
            return Point2D(0f, 0f, relZ, 0f, false)
        }

        // Apply Camera Banking Roll (2D rotation around local origin)
        if (rollAngle != 0f) {
            val cr = cos(rollAngle)
            val sr = sin(rollAngle)
            val rx = relX * cr - relY * sr
            val ry = relX * sr + relY * cr
            relX = rx
            relY = ry
        }

        // Classic Pinhole Perspective Projection Math
        val f = 1f / tan(Math.toRadians(fov.toDouble()).toFloat() * 0.5f)
        val aspect = screenWidth / screenHeight

        val projX = (relX * f / aspect) / relZ
        val projY = (relY * f) / relZ

        // Screen coordinate mapping (origin at top-left)
        val screenX = (projX * 0.5f + 0.5f) * screenWidth
        val screenY = (-projY * 0.5f + 0.5f) * screenHeight

        // Calculate Perspective Scale Multiplier (gives depth and size-shrinking feeling)
        val baseScale = f / relZ
        // Pixels per world unit at this depth; f 1.48, relZ 10 and height 1000 give 74.
        val scaleMultiplier = baseScale * (screenHeight * 0.5f)

        // Leaves a 60% margin past each edge so large, partly off-screen sprites still draw.
        val isVisible = screenX in -screenWidth * 0.6f..screenWidth * 1.6f &&
                        screenY in -screenHeight * 0.6f..screenHeight * 1.6f

        return Point2D(screenX, screenY, relZ, scaleMultiplier, isVisible)
    }
}
