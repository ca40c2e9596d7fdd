package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class AdBlockRepositoryRemoveCustomBlockedDomainClosure2(private val d: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AdBlockRepository.CUSTOM_DOMAINS] = (p[AdBlockRepository.CUSTOM_DOMAINS] ?: emptySet()) - d
    }
}
