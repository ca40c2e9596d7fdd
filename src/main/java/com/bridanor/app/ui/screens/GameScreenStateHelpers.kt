/*
 * Gives the game screen small private accessors over Compose state: each reader returns the
 * current value of a State or MutableState, and the two writers replace the value held by a
 * MutableState, so reads made during composition are tracked by Compose.
 */
package com.bridanor.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import com.bridanor.app.data.model.ActivePowerUp
import com.bridanor.app.data.model.GameRunSummary
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.model.UserSettings
import com.bridanor.app.game.logic.GameController
import com.bridanor.app.game.logic.GamePlayState

// Helpers that read and write the Compose state delegates used by the game screen.
private fun State<GamePlayState>.readPlayState(): GamePlayState = value

private fun State<Int>.readScore(): Int = value

private fun State<Int>.readDistance(): Int = value

private fun State<Int>.readCoins(): Int = value

private fun State<Int>.readMultiplier(): Int = value

/**
 * Returns the same map object the state holds, keyed by power-up type, so at most one active entry
 * exists per type.
 */
private fun State<Map<PowerUpType, ActivePowerUp>>.readActivePowerUps(): Map<PowerUpType, ActivePowerUp> = value

private fun State<List<GameController.FloatingText>>.readFloatingTexts(): List<GameController.FloatingText> = value

private fun State<Int>.readUserGems(): Int = value

private fun State<UserSettings>.readSettings(): UserSettings = value

private fun MutableState<IntSize>.readCanvasSize(): IntSize = value

/**
 * Replaces the whole stored size rather than changing parts of it.
 */
private fun MutableState<IntSize>.writeCanvasSize(value: IntSize) {
    this.value = value
}

private fun MutableState<GameRunSummary?>.readGameOverSummary(): GameRunSummary? = value

/**
 * Passing null stores null, leaving the state with no summary.
 */
private fun MutableState<GameRunSummary?>.writeGameOverSummary(summary: GameRunSummary?) {
    value = summary
}
