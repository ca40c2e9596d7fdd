/*
 * Turns a Preferences flow into an Int flow; each collect wraps the caller's collector in a new
 * StreakCollector and collects upstream.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StreakFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(StreakCollector(collector))
}
