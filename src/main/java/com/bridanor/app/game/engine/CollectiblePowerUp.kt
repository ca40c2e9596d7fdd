/*
 * A power-up pickup of one PowerUpType in a lane, with a mutable position, a collected flag and
 * animation values.
 */
package com.bridanor.app.game.engine

import com.bridanor.app.data.model.PowerUpType

data class CollectiblePowerUp(
    val id: Long,
    val type: PowerUpType,
    var position: Vector3,
    val lane: Int,
    var isCollected: Boolean = false,
    var rotationAngle: Float = 0f,
    var floatAnim: Float = 0f
)
