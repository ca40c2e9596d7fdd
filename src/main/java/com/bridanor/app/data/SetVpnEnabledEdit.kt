/*
 * Records the VPN-enabled flag in preferences only; this edit itself starts or stops nothing.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVpnEnabledEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.VPN_ENABLED] = enabled
    }
}
