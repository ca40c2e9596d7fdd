/*
 * Removes a domain, matched exactly as given, from the stored custom block set; a missing key is
 * written back as an empty set.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class RemoveCustomBlockedDomainEdit(private val domain: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[AdBlockRepository.CUSTOM_DOMAINS] = (p[AdBlockRepository.CUSTOM_DOMAINS] ?: emptySet()) - domain
    }
}
