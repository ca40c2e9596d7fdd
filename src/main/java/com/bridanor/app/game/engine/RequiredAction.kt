/*
 * The action an obstacle type requires: jump, slide or lane change.
 */
package com.bridanor.app.game.engine

enum class RequiredAction {
    JUMP, SLIDE, CHANGE_LANE
}
