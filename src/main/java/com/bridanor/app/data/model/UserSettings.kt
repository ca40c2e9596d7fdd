/*
 * Holds audio, graphics, control and language preferences; every field has a default, so
 * UserSettings() gives the starting settings, and the data class copy changes single fields
 * without touching the rest.
 */
package com.bridanor.app.data.model

data class UserSettings(
    val musicEnabled: Boolean = true,
    val musicVolume: Float = 0.7f,
    val sfxEnabled: Boolean = true,
    val sfxVolume: Float = 0.85f,
    val graphicsQuality: GraphicsQuality = GraphicsQuality.HIGH,
    val dynamicShadows: Boolean = true,
    val neonBloom: Boolean = true,
    val particleFX: Boolean = true,
    val sensitivity: Float = 1.0f,
    val language: String = "ID",
    val showTouchControls: Boolean = false
)
