/*
 * Maps every Preferences snapshot from upstream to the stored theme mode string, emitting one
 * value per upstream emission and "system" whenever the key has never been written.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts its own upstream collection through a fresh Collector, so
        // nothing is read until someone collects.
        upstream.collect(Collector(collector))
    }

    class Collector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            // A missing key reads as null and falls back to "system"; any stored string passes
            // through unchanged.
            downstream.emit(value[AdBlockRepository.THEME_MODE] ?: "system")
        }
    }
}
