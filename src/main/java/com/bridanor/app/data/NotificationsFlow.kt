/*
 * Turns a Preferences flow into a Boolean flow; each collect wraps the caller's collector in a new
 * NotificationsCollector and collects upstream.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(NotificationsCollector(collector))
}
