/*
 * Immutable snapshot of the boost settings. Its defaults are the same values the preference
 * readers use when a key has never been written.
 */
package com.bridanor.app.data

data class TurboSettings(
    val targetFps: Int = 90,
    val autoBoost: Boolean = true,
    val showFps: Boolean = true,
    val showTemp: Boolean = true,
    val ramClean: Boolean = true,
    val haptics: Boolean = true,
    val keepAwake: Boolean = true,
    val forceDarkOverlay: Boolean = true,
    val profile: BoostProfile = BoostProfile.PERFORMANCE,
    val overlayOpacity: Float = 0.96f,
    val alwaysDark: Boolean = true,
)
