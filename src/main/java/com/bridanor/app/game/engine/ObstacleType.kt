/*
 * Lists the obstacle kinds, each fixing the player action that avoids it, its base width, height
 * and depth, and primary and glow ARGB colors. Obstacle builds its collision box from these sizes
 * and places the box's vertical center by the required action.
 */
package com.bridanor.app.game.engine

/**
 * Obstacle's box shrinks these sizes: half-width and half-depth are 0.46 of base, and half-height
 * is 0.48. For example, LASER_HURDLE spans 2.024 wide.
 */
enum class ObstacleType(
    val requiredAction: RequiredAction,
    val baseWidth: Float,
    val baseHeight: Float,
    val baseDepth: Float,
    val colorPrimaryHex: Long,   // ARGB color as a Long
    val colorGlowHex: Long
) {
    /**
     * With JUMP, the box is centred 0.35 above position.y and spans ±0.36 for height 0.75.
     */
    LASER_HURDLE(
        requiredAction = RequiredAction.JUMP,
        baseWidth = 2.2f,
        baseHeight = 0.75f,
        baseDepth = 0.4f,
        colorPrimaryHex = 0xFFFF0055L,
        colorGlowHex = 0xFFFF007FL
    ),
    /**
     * With SLIDE, the box is centred on position.y itself, so that y alone sets the gap beneath.
     */
    HIGH_ENERGY_BEAM(
        requiredAction = RequiredAction.SLIDE,
        baseWidth = 2.4f,
        baseHeight = 1.2f,
        baseDepth = 0.5f,
        colorPrimaryHex = 0xFF00F0FFL,
        colorGlowHex = 0xFF00BFFFL
    ),
    CYBER_BLOCK(
        requiredAction = RequiredAction.CHANGE_LANE,
        baseWidth = 2.2f,
        baseHeight = 2.8f,
        baseDepth = 0.8f,
        colorPrimaryHex = 0xFF9D4EDDL,
        colorGlowHex = 0xFFC77DFFL
    ),
    HOVER_VEHICLE(
        requiredAction = RequiredAction.CHANGE_LANE,
        baseWidth = 2.3f,
        baseHeight = 1.9f,
        baseDepth = 2.8f,
        colorPrimaryHex = 0xFFFF8800L,
        colorGlowHex = 0xFFFFD700L
    ),
    PATROL_DRONE(
        requiredAction = RequiredAction.CHANGE_LANE,
        baseWidth = 2.0f,
        baseHeight = 1.6f,
        baseDepth = 1.2f,
        colorPrimaryHex = 0xFFFF2222L,
        colorGlowHex = 0xFFFF5555L
    ),
    QUANTUM_GATE(
        requiredAction = RequiredAction.CHANGE_LANE,
        baseWidth = 2.4f,
        baseHeight = 3.2f,
        baseDepth = 0.6f,
        colorPrimaryHex = 0xFF00FF88L,
        colorGlowHex = 0xFF55FFAAL
    )
}
