/*
 * Maps every Preferences snapshot from upstream to the stored all-time allowed count, emitting one
 * Long per upstream emission and 0 whenever the key has never been written.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TotalAllowedFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Each collect call starts its own upstream collection through a fresh Collector, so
        // nothing is read until someone collects.
        upstream.collect(Collector(collector))
    }

    class Collector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key reads as null and becomes 0, so a key stored as 40 emits 40.
            downstream.emit(value[AdBlockRepository.TOTAL_ALLOWED] ?: 0)
        }
    }
}
