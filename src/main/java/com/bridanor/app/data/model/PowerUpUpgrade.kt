/*
 * Tracks one power-up's upgrade level and derives its duration and next cost.
 */
package com.bridanor.app.data.model

data class PowerUpUpgrade(
    val type: PowerUpType,
    val level: Int,
    val maxLevel: Int = 5,
    val baseDuration: Float,
    val durationPerLevel: Float
) {
    /**
     * Level 1 gets the base duration; level 3, base 5, step 1.5 gives 8.
     */
    val currentDuration: Float get() = baseDuration + ((level - 1) * durationPerLevel)
    /**
     * Cost grows linearly with level: level 3 costs 3600.
     */
    val upgradeCost: Int get() = level * 1200
    val isMaxLevel: Boolean get() = level >= maxLevel
}
