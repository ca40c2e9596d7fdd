/*
 * Overwrites the stored performance-mode flag with the given Boolean; repeating the same value
 * changes nothing.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetPerformanceModeEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.PERFORMANCE_MODE] = enabled
    }
}
