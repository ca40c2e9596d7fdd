/*
 * Adds or removes one package name in the stored selected-apps set, and is passed as the edit
 * block to DataStore's edit.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

/** Toggle membership of [packageName] in the stored apps set. */
internal class ToggleAppEdit(
    private val selected: Boolean,
    private val packageName: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        // A missing key starts from an empty set, so deselecting an unknown package still writes
        // the key as empty.
        val next = prefs[TurboPreferences.KEY_APPS]?.toMutableSet() ?: mutableSetOf()
        if (selected) next.add(packageName) else next.remove(packageName)
        prefs[TurboPreferences.KEY_APPS] = next
    }
}
