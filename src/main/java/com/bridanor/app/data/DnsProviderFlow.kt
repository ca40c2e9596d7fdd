/*
 * Maps each DataStore Preferences snapshot to the chosen DNS provider name as a stream of strings.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DnsProviderFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // An unset key falls back to the built-in provider name, and repeated equal values are not
        // filtered out.
        upstream.collect { prefs ->
            collector.emit(prefs[AdBlockRepository.DNS_PROVIDER] ?: "cloudflare")
        }
    }
}
