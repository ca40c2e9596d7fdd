/*
 * A scenery item with id, position, scale, type and Compose Color tint.
 */
package com.bridanor.app.game.engine

import androidx.compose.ui.graphics.Color

data class SceneryObject(
    val id: Long,
    val position: Vector3,
    val scale: Float,
    val type: SceneryType,
    val colorTint: Color
)
