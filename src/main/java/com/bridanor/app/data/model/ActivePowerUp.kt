/*
 * Holds a running power-up's timer; for example, 3 of 10 seconds gives progress 0.3.
 */
package com.bridanor.app.data.model

data class ActivePowerUp(
    val type: PowerUpType,
    val remainingSec: Float,
    val totalSec: Float
) {
    val progress: Float get() = (remainingSec / totalSec).coerceIn(0f, 1f)
}
