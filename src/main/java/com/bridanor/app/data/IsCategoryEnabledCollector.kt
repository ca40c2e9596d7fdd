package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each Preferences snapshot to cat's enabled flag.
 */
internal class IsCategoryEnabledCollector(
    private val collector: FlowCollector<Boolean>,
    private val cat: BlockCategory
) : FlowCollector<Preferences> {

    /**
     * Emits once per snapshot, even when the flag is unchanged.
     */
    override suspend fun emit(value: Preferences) {
        // A category without a stored value counts as enabled
        collector.emit(value[AdBlockRepository.categoryEnabledKey(cat)] ?: true)
    }
}
