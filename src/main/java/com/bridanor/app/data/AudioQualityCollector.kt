/*
 * Maps each Preferences snapshot to the stored audio quality string, forwarding "High" when the
 * key is unset.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AudioQualityCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.AUDIO_QUALITY_KEY] ?: "High")
    }
}
