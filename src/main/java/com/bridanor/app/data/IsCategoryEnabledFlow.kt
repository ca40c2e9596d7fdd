/*
 * Maps each emitted Preferences snapshot to whether one block category is enabled, by wrapping the
 * downstream collector in IsCategoryEnabledCollector.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IsCategoryEnabledFlow(
    private val upstream: Flow<Preferences>,
    private val cat: BlockCategory
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IsCategoryEnabledCollector(collector, cat))
    }
}
