/*
 * Stores one category's enabled flag under its per-category key; once written, it replaces the
 * enabled-when-absent default.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetCategoryEnabledEdit(
    private val cat: BlockCategory,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[AdBlockRepository.categoryEnabledKey(cat)] = enabled
    }
}
