/*
 * Maps each Preferences snapshot to the stored text size string, forwarding "Normal" when the key
 * is unset.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TextSizeCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.TEXT_SIZE_KEY] ?: "Normal")
    }
}
