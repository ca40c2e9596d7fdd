package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomBlockedDomainsFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect { prefs ->
            val domains = prefs[AdBlockRepository.CUSTOM_DOMAINS] ?: emptySet()
            collector.emit(domains)
        }
    }
}
