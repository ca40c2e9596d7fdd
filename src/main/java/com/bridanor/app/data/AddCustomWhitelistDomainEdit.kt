/*
 * Adds a domain to the stored custom whitelist set.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class AddCustomWhitelistDomainEdit(private val domain: String) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        // Set union keeps entries unique, so adding " Ads.COM " twice stores one "ads.com"; a
        // missing key starts from an empty set.
        p[AdBlockRepository.CUSTOM_WHITELIST_DOMAINS] =
            (p[AdBlockRepository.CUSTOM_WHITELIST_DOMAINS] ?: emptySet()) +
                domain.lowercase().trim()
    }
}
