/*
 * Holds a 2D point with depth, scale and a visibility flag.
 */
package com.bridanor.app.game.engine

data class Point2D(
    val x: Float,
    val y: Float,
    val depth: Float,
    val scale: Float,
    val isVisible: Boolean
)
