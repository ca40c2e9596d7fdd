/*
 * Overwrites the stored theme mode with the given string as is, replacing any earlier value.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetThemeModeEdit(private val mode: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.THEME_MODE] = mode
    }
}
