/*
 * Holds one generated stretch of track between startZ and endZ with its items; the gap fields
 * default to no gap.
 */
package com.bridanor.app.game.engine

data class TrackSegment(
    val id: Long,
    val startZ: Float,
    val endZ: Float,
    val obstacles: List<Obstacle>,
    val coins: List<CollectibleCoin>,
    val powerUps: List<CollectiblePowerUp>,
    val scenery: List<SceneryObject>,
    val hasGap: Boolean = false,
    val gapStartZ: Float = 0f,
    val gapEndZ: Float = 0f
)
