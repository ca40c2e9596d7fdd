/*
 * Maps each Preferences snapshot to the stored notifications Boolean, forwarding true when the key
 * has no value.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.NOTIFICATIONS_KEY] ?: true)
    }
}
