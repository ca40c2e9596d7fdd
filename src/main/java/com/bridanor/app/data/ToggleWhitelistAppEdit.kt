package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Adds the package to the whitelisted apps, or removes it if already present.
 */
internal class ToggleWhitelistAppEdit(
    private val pkg: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        val current = preferences[AdBlockRepository.WHITELISTED_APPS] ?: emptySet()
        preferences[AdBlockRepository.WHITELISTED_APPS] = if (pkg in current) {
            current - pkg
        } else {
            current + pkg
        }
    }
}
