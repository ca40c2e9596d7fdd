/*
 * Maps each Preferences snapshot to the stored streak Int, forwarding 1, not 0, when the key is
 * unset.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class StreakCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.STREAK_KEY] ?: 1)
    }
}
