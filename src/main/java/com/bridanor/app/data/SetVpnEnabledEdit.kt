package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetVpnEnabledEdit(private val v: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.VPN_ENABLED] = v
    }
}
