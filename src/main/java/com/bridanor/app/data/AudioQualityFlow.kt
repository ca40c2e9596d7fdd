/*
 * Turns a Preferences flow into a String flow; each collect wraps the caller's collector in a new
 * AudioQualityCollector and collects upstream.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AudioQualityFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(AudioQualityCollector(collector))
}
