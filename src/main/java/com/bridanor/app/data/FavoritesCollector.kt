/*
 * Adapts a preferences collector into a favourites collector: each emitted Preferences becomes the
 * FAV_KEY set, or an empty set when the key is absent.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FavoritesCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.FAV_KEY] ?: emptySet())
    }
}
