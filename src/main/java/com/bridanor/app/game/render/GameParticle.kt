/*
 * Mutable particle: position, velocity and life change in place, while maxLife, colour and size
 * stay fixed.
 */
package com.bridanor.app.game.render

import androidx.compose.ui.graphics.Color

data class GameParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var life: Float,
    val maxLife: Float,
    val color: Color,
    val size: Float
)
