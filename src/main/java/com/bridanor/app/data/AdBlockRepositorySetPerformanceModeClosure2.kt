package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class AdBlockRepositorySetPerformanceModeClosure2(private val v: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.PERFORMANCE_MODE] = v
    }
}
