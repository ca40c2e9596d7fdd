package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore `edit` transform that adds or removes [id] from the favorites set. */
internal class ToggleFavoriteEdit(private val id: String) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(prefs: MutablePreferences) {
        val favs = prefs[SettingsManager.FAV_KEY]?.toMutableSet() ?: mutableSetOf()
        if (favs.contains(id)) favs.remove(id) else favs.add(id)
        // Removing the last id stores an empty set; the key is never removed.
        prefs[SettingsManager.FAV_KEY] = favs
    }
}
