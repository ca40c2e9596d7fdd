/*
 * Adapts the upstream Preferences flow by wrapping each collector in a SettingsCollector, so every
 * upstream emission yields exactly one TurboSettings for that collector.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Streams a settings snapshot whenever preferences change. */
class TurboSettingsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<TurboSettings> {

    override suspend fun collect(collector: FlowCollector<TurboSettings>) {
        upstream.collect(SettingsCollector(collector))
    }
}
