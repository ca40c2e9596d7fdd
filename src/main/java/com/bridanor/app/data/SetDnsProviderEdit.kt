/*
 * Overwrites the stored DNS provider with the given string as is, replacing any earlier value.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetDnsProviderEdit(private val provider: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.DNS_PROVIDER] = provider
    }
}
