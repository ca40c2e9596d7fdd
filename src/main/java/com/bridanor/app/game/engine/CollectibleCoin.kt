/*
 * Holds one coin's id and lane, plus its mutable position and pickup state.
 */
package com.bridanor.app.game.engine

data class CollectibleCoin(
    val id: Long,
    var position: Vector3,
    val lane: Int,
    var isCollected: Boolean = false,
    var rotationAngle: Float = 0f,
    var isMagnetPulling: Boolean = false
) {
    /**
     * Declared outside the constructor, so equals and copy ignore it.
     */
    val boundingSphereRadius: Float
        get() = 0.75f
}
