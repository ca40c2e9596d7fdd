/*
 * Maps each DataStore Preferences snapshot to the performance mode flag as a stream of booleans.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PerformanceModeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Performance mode reads as off until the key is written, and every snapshot emits, even
        // an unchanged one.
        upstream.collect { prefs ->
            collector.emit(prefs[AdBlockRepository.PERFORMANCE_MODE] ?: false)
        }
    }
}
