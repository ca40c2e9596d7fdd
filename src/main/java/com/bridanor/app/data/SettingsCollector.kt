/*
 * Converts each raw Preferences snapshot into a TurboSettings and forwards it to the wrapped
 * downstream collector, which is how TurboSettingsFlow maps DataStore emissions one by one.
 * Missing keys take the same defaults as TurboSettings itself.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(
    private val downstream: FlowCollector<TurboSettings>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unknown stored profile name falls back to PERFORMANCE.
        val profile = runCatching {
            BoostProfile.valueOf(
                value[TurboPreferences.KEY_PROFILE] ?: BoostProfile.PERFORMANCE.name,
            )
        }.getOrDefault(BoostProfile.PERFORMANCE)

        downstream.emit(
            TurboSettings(
                targetFps = (value[TurboPreferences.KEY_FPS] ?: 90).coerceIn(40, 120),
                autoBoost = value[TurboPreferences.KEY_AUTO] ?: true,
                showFps = value[TurboPreferences.KEY_SHOW_FPS] ?: true,
                showTemp = value[TurboPreferences.KEY_SHOW_TEMP] ?: true,
                ramClean = value[TurboPreferences.KEY_RAM] ?: true,
                haptics = value[TurboPreferences.KEY_HAPTICS] ?: true,
                keepAwake = value[TurboPreferences.KEY_AWAKE] ?: true,
                forceDarkOverlay = value[TurboPreferences.KEY_OVERLAY_DARK] ?: true,
                profile = profile,
                overlayOpacity = (value[TurboPreferences.KEY_OPACITY] ?: 0.96f).coerceIn(0.6f, 1f),
                alwaysDark = value[TurboPreferences.KEY_ALWAYS_DARK] ?: true,
            ),
        )
    }
}
