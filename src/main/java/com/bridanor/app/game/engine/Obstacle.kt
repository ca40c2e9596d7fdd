package com.bridanor.app.game.engine

data class Obstacle(
    val id: Long,
    val type: ObstacleType,
    var position: Vector3,
    val lane: Int,
    var isDodged: Boolean = false,
    var patrolOffset: Float = 0f, // Special parameters for dynamic entities like drones
    var patrolSpeed: Float = 0f   // Speed for moving drones
) {
    /**
     * Recomputed on every read from the current position, so moving the obstacle moves its hitbox
     * with nothing to refresh.
     */
    val boundingBox: BoundingBox3D
        get() {
            // Hitbox is shrunk to 0.46 of the model's width and depth: LASER_HURDLE width 2.2
            // gives halfW 1.012, a 2.024-wide box.
            val halfW = type.baseWidth * 0.46f
            val halfD = type.baseDepth * 0.46f
            val posY = when (type.requiredAction) {
                RequiredAction.SLIDE -> position.y // floating beam: TrackGenerator already sets it high enough to slide beneath
                RequiredAction.JUMP -> position.y + 0.35f // raised laser
                else -> position.y + type.baseHeight * 0.5f // block or vehicle center height
            }
            // Height shrinks by 0.48 instead of 0.46.
            val halfH = type.baseHeight * 0.48f

            return BoundingBox3D(
                minX = position.x - halfW,
                maxX = position.x + halfW,
                minY = posY - halfH,
                maxY = posY + halfH,
                minZ = position.z - halfD,
                maxZ = position.z + halfD
            )
        }
}
