/*
 * Immutable record of run results: score against high score, distance, pickups, dodges, XP and
 * level change.
 */
package com.bridanor.app.data.model

data class GameRunSummary(
    val score: Int,
    val highScore: Int,
    val isNewHighScore: Boolean,
    val distanceMeters: Int,
    val coinsCollected: Int,
    val multiplier: Int,
    val powerupsPicked: Int,
    val obstaclesDodged: Int,
    val xpGained: Int,
    val leveledUp: Boolean,
    val newLevel: Int
)
