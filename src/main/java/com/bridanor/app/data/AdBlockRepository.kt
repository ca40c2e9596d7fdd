/*
 * Persists ad-blocker settings, counters and domain lists in a Preferences DataStore reached
 * through context.dataStore, exposing values as Flows and changing them with suspend edits. Keys
 * live in the companion object. Most reads and writes are delegated to small Flow and edit classes
 * named after each field, while the counter increments and custom-domain addition use inline edit
 * lambdas. Both increment methods call checkDayReset inside their own edit, so the daily reset and
 * the increment are applied together. getActiveBlockedDomains reads no storage and merges category
 * lists, custom entries and the whitelist into one set.
 */
package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.util.Calendar
import kotlinx.coroutines.flow.Flow

class AdBlockRepository(private val context: Context) {

    companion object {
        val VPN_ENABLED = booleanPreferencesKey("vpn_enabled")
        
        /**
         * The key name is built from the enum constant's name, so a constant ADS maps to
         * "category_ADS", and renaming a constant points it at a different stored key.
         */
        fun categoryEnabledKey(cat: BlockCategory): Preferences.Key<Boolean> = booleanPreferencesKey("category_${cat.name}")
        
        val TOTAL_BLOCKED = longPreferencesKey("total_blocked")
        val TOTAL_ALLOWED = longPreferencesKey("total_allowed")
        val DNS_PROVIDER = stringPreferencesKey("dns_provider")

        val WHITELISTED_APPS = stringSetPreferencesKey("whitelisted_apps")
        val CUSTOM_DOMAINS = stringSetPreferencesKey("custom_blocked_domains")
        val CUSTOM_WHITELIST_DOMAINS = stringSetPreferencesKey("custom_whitelist_domains")
        
        val BLOCKED_TODAY = longPreferencesKey("blocked_today")
        val ALLOWED_TODAY = longPreferencesKey("allowed_today")
        val LAST_RESET_DAY = intPreferencesKey("last_reset_day")

        val PERFORMANCE_MODE = booleanPreferencesKey("performance_mode")
        val THEME_MODE = stringPreferencesKey("theme_mode")
    }

    fun isCategoryEnabled(cat: BlockCategory): Flow<Boolean> = IsCategoryEnabledFlow(context.dataStore.data, cat)

    val totalBlocked: Flow<Long> = TotalBlockedFlow(context.dataStore.data)
    val totalAllowed: Flow<Long> = TotalAllowedFlow(context.dataStore.data)
    val blockedToday: Flow<Long> = BlockedTodayFlow(context.dataStore.data)
    val allowedToday: Flow<Long> = AllowedTodayFlow(context.dataStore.data)
    val dnsProvider: Flow<String> = DnsProviderFlow(context.dataStore.data)
    
    val whitelistedApps: Flow<Set<String>> = WhitelistedAppsFlow(context.dataStore.data)
    val customBlockedDomains: Flow<Set<String>> = CustomBlockedDomainsFlow(context.dataStore.data)
    val customWhitelistDomains: Flow<Set<String>> = CustomWhitelistDomainsFlow(context.dataStore.data)
    
    val performanceMode: Flow<Boolean> = PerformanceModeFlow(context.dataStore.data)
    val themeMode: Flow<String> = ThemeModeFlow(context.dataStore.data)

    suspend fun setVpnEnabled(enabled: Boolean) {
        context.dataStore.edit(SetVpnEnabledEdit(enabled))
    }

    suspend fun setCategoryEnabled(cat: BlockCategory, enabled: Boolean) {
        context.dataStore.edit(SetCategoryEnabledEdit(cat, enabled))
    }

    suspend fun setPerformanceMode(enabled: Boolean) {
        context.dataStore.edit(SetPerformanceModeEdit(enabled))
    }

    suspend fun setThemeMode(mode: String) {
        context.dataStore.edit(SetThemeModeEdit(mode))
    }

    suspend fun setDnsProvider(provider: String) {
        context.dataStore.edit(SetDnsProviderEdit(provider))
    }

    suspend fun incrementBlockedBy(count: Long) {
        // The reset check must run before adding, or a day change would wipe the new count.
        // Example: BLOCKED_TODAY 40 stored for day 100, today is day 101, count 3 gives
        // BLOCKED_TODAY 3 and TOTAL_BLOCKED 1000 becoming 1003.
        context.dataStore.edit {
            checkDayReset(it)
            it[TOTAL_BLOCKED] = (it[TOTAL_BLOCKED] ?: 0L) + count
            it[BLOCKED_TODAY] = (it[BLOCKED_TODAY] ?: 0L) + count
        }
    }

    suspend fun incrementAllowedBy(count: Long) {
        context.dataStore.edit {
            checkDayReset(it)
            it[TOTAL_ALLOWED] = (it[TOTAL_ALLOWED] ?: 0L) + count
            it[ALLOWED_TODAY] = (it[ALLOWED_TODAY] ?: 0L) + count
        }
    }

    // Clears the daily counters once the day of the year has changed.
    private fun checkDayReset(p: MutablePreferences) {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // A missing key defaults to -1, which matches no day of the year (1 to 366), so the first
        // increment ever also initialises the daily counters.
        if ((p[LAST_RESET_DAY] ?: -1) != today) {
            p[BLOCKED_TODAY] = 0L
            p[ALLOWED_TODAY] = 0L
            p[LAST_RESET_DAY] = today
        }
    }

    suspend fun toggleWhitelistApp(pkg: String) {
        context.dataStore.edit(ToggleWhitelistAppEdit(pkg))
    }

    suspend fun addCustomBlockedDomain(domain: String) {
        // Input is lowercased and trimmed, so " Ads.Example.com " and "ads.example.com" collapse
        // into one set entry; a missing set counts as empty.
        context.dataStore.edit { it[CUSTOM_DOMAINS] = (it[CUSTOM_DOMAINS] ?: emptySet()) + domain.lowercase().trim() }
    }

    suspend fun removeCustomBlockedDomain(domain: String) {
        context.dataStore.edit(RemoveCustomBlockedDomainEdit(domain))
    }

    suspend fun addCustomWhitelistDomain(domain: String) {
        context.dataStore.edit(AddCustomWhitelistDomainEdit(domain))
    }

    suspend fun removeCustomWhitelistDomain(domain: String) {
        context.dataStore.edit(RemoveCustomWhitelistDomainEdit(domain))
    }

    /**
     * The whitelist is removed last, so it overrides both category and custom entries. Example:
     * custom {"a.com"} with whitelist {"a.com"} leaves nothing. Matching is exact string equality,
     * and an empty category set yields only custom minus whitelist.
     */
    fun getActiveBlockedDomains(enabled: Set<BlockCategory>, custom: Set<String>, whitelist: Set<String>): Set<String> {
        val d = mutableSetOf<String>()
        enabled.forEach { d.addAll(AdDomains.getDomainsByCategory(it)) }
        d.addAll(custom)
        d.removeAll(whitelist)
        return d
    }
}
