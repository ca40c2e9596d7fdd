/*
 * Axis-aligned 3D box built from per-axis min and max bounds, used for box-overlap and
 * point-inside tests.
 */
package com.bridanor.app.game.engine

// ================================================================
// AGON RUSH - COLLISION DETECTION & ELEMENTS (BOUNDING BOXES)
// ================================================================

data class BoundingBox3D(
    val minX: Float,
    val maxX: Float,
    val minY: Float,
    val maxY: Float,
    val minZ: Float,
    val maxZ: Float
) {
    fun intersects(other: BoundingBox3D): Boolean {
        // Boxes overlap only when their ranges meet on every axis, and the inclusive comparisons
        // make touching faces count as a hit.
        return (minX <= other.maxX && maxX >= other.minX) &&
               (minY <= other.maxY && maxY >= other.minY) &&
               (minZ <= other.maxZ && maxZ >= other.minZ)
    }

    fun containsPoint(p: Vector3): Boolean {
        // Each axis check includes both ends of its range.
        return p.x in minX..maxX &&
               p.y in minY..maxY &&
               p.z in minZ..maxZ
    }
}
