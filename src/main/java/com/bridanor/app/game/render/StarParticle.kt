/*
 * Immutable star description; position and speed are stored as ratios.
 */
package com.bridanor.app.game.render

data class StarParticle(
    val xRatio: Float,
    val yRatio: Float,
    val speedRatio: Float,
    val radius: Float,
    val baseBrightness: Float
)
