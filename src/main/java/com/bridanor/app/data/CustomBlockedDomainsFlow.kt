/*
 * Maps each DataStore Preferences snapshot to the stored set of custom blocked domains.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomBlockedDomainsFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // There is one emission per upstream snapshot, even when the set is unchanged, and a
        // missing key gives an empty set.
        upstream.collect { prefs ->
            collector.emit(prefs[AdBlockRepository.CUSTOM_DOMAINS] ?: emptySet())
        }
    }
}
