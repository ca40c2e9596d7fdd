/*
 * Six animation states, with separate left and right lane-switch states.
 */
package com.bridanor.app.game.render

enum class CharacterAnimState {
    IDLE, RUNNING, JUMPING, SLIDING, LANE_SWITCH_LEFT, LANE_SWITCH_RIGHT
}
