/*
 * Wraps one Preferences DataStore, bound through the application context, that holds the selected
 * package set and the boost settings. Reads are flows: the raw package set, and TurboSettings
 * built per emission by TurboSettingsFlow. Writes go through edit, which can replace the package
 * set, toggle one package, set fps alone, or rewrite every setting from a transform. Each edit is
 * a read-modify-write that DataStore applies atomically.
 */
package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore

private const val PREFS_NAME = "game_turbo_marin"

private val Context.turboStore by preferencesDataStore(name = PREFS_NAME)

class TurboPreferences(context: Context) {

    // Going through the application context keeps the store lookup from being tied to a
    // shorter-lived Context such as an Activity.
    private val store = context.applicationContext.turboStore

    // Emits an empty set until some package has been stored.
    val selectedPackages: Flow<Set<String>> =
        store.data.map { prefs -> prefs[KEY_APPS] ?: emptySet() }

    val settings: Flow<TurboSettings> = TurboSettingsFlow(store.data)

    suspend fun setSelected(packages: Set<String>) {
        // Replaces the whole set. Passing an empty set clears the selection but keeps the key.
        store.edit { it[KEY_APPS] = packages }
    }

    suspend fun toggleApp(packageName: String, selected: Boolean) {
        store.edit(ToggleAppEdit(selected, packageName))
    }

    // Reads the current values with the same defaults and clamps as SettingsCollector, applies
    // transform, then writes every field back, so keys that were missing become explicitly stored.
    // Example: transform { it.copy(targetFps = 200) } stores 120.
    suspend fun updateSettings(transform: (TurboSettings) -> TurboSettings) {
        store.edit { preferences ->
            val current = TurboSettings(
                targetFps = (preferences[KEY_FPS] ?: 90).coerceIn(40, 120),
                autoBoost = preferences[KEY_AUTO] ?: true,
                showFps = preferences[KEY_SHOW_FPS] ?: true,
                showTemp = preferences[KEY_SHOW_TEMP] ?: true,
                ramClean = preferences[KEY_RAM] ?: true,
                haptics = preferences[KEY_HAPTICS] ?: true,
                keepAwake = preferences[KEY_AWAKE] ?: true,
                forceDarkOverlay = preferences[KEY_OVERLAY_DARK] ?: true,
                profile = runCatching {
                    BoostProfile.valueOf(preferences[KEY_PROFILE] ?: BoostProfile.PERFORMANCE.name)
                }.getOrDefault(BoostProfile.PERFORMANCE),
                overlayOpacity = (preferences[KEY_OPACITY] ?: 0.96f).coerceIn(0.6f, 1f),
                alwaysDark = preferences[KEY_ALWAYS_DARK] ?: true
            )
            // transform runs inside the edit block, so other edits cannot slip in between this
            // read and the writes below.
            val next = transform(current)

            preferences[KEY_FPS] = next.targetFps.coerceIn(40, 120)
            preferences[KEY_AUTO] = next.autoBoost
            preferences[KEY_SHOW_FPS] = next.showFps
            preferences[KEY_SHOW_TEMP] = next.showTemp
            preferences[KEY_RAM] = next.ramClean
            preferences[KEY_HAPTICS] = next.haptics
            preferences[KEY_AWAKE] = next.keepAwake
            preferences[KEY_OVERLAY_DARK] = next.forceDarkOverlay
            // The profile is stored by enum name and parsed back with valueOf, so renaming a
            // constant makes existing stored values fall back to PERFORMANCE.
            preferences[KEY_PROFILE] = next.profile.name
            preferences[KEY_OPACITY] = next.overlayOpacity
            preferences[KEY_ALWAYS_DARK] = next.alwaysDark
        }
    }

    suspend fun setTargetFps(fps: Int) {
        // Writes only the fps key and leaves other settings untouched. For example, 30 is stored
        // as 40.
        store.edit { it[KEY_FPS] = fps.coerceIn(40, 120) }
    }

    // These key strings are the on-disk identifiers, so changing one leaves previously stored
    // values unread.
    companion object {
        internal val KEY_APPS = stringSetPreferencesKey("selected_apps")
        internal val KEY_FPS = intPreferencesKey("target_fps")
        internal val KEY_AUTO = booleanPreferencesKey("auto_boost")
        internal val KEY_SHOW_FPS = booleanPreferencesKey("show_fps")
        internal val KEY_SHOW_TEMP = booleanPreferencesKey("show_temp")
        internal val KEY_RAM = booleanPreferencesKey("ram_clean")
        internal val KEY_HAPTICS = booleanPreferencesKey("haptics")
        internal val KEY_AWAKE = booleanPreferencesKey("keep_awake")
        internal val KEY_OVERLAY_DARK = booleanPreferencesKey("overlay_dark")
        internal val KEY_PROFILE = stringPreferencesKey("boost_profile")
        internal val KEY_OPACITY = floatPreferencesKey("overlay_opacity")
        internal val KEY_ALWAYS_DARK = booleanPreferencesKey("always_dark")
    }
}
