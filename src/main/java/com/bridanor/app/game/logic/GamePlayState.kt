/*
 * Five play states; the declaration order fixes each constant's ordinal.
 */
package com.bridanor.app.game.logic

enum class GamePlayState {
    READY, PLAYING, PAUSED, REVIVE_WAITING, GAME_OVER
}
