/*
 * Immutable 3D float vector whose operators return new vectors. normalized leaves a zero-length
 * vector unchanged instead of dividing by zero.
 */
package com.bridanor.app.game.engine

import kotlin.math.sqrt

data class Vector3(
    val x: Float,
    val y: Float,
    val z: Float
) {
    operator fun plus(other: Vector3): Vector3 = Vector3(x + other.x, y + other.y, z + other.z)

    operator fun minus(other: Vector3): Vector3 = Vector3(x - other.x, y - other.y, z - other.z)

    operator fun times(factor: Float): Vector3 = Vector3(x * factor, y * factor, z * factor)

    fun length(): Float = sqrt(x * x + y * y + z * z)

    fun normalized(): Vector3 {
        val len = length()
        // For example, (3, 4, 0) has length 5 and normalizes to (0.6, 0.8, 0).
        return if (len > 0f) Vector3(x / len, y / len, z / len) else this
    }
}
