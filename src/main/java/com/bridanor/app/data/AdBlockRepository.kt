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
import kotlinx.coroutines.flow.map

class AdBlockRepository(private val context: Context) {

    companion object {
        val VPN_ENABLED = booleanPreferencesKey("vpn_enabled")
        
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

    fun isCategoryEnabled(cat: BlockCategory): Flow<Boolean> = context.dataStore.data.map { it[categoryEnabledKey(cat)] ?: true }

    val totalBlocked: Flow<Long> = context.dataStore.data.map { it[TOTAL_BLOCKED] ?: 0L }
    val totalAllowed: Flow<Long> = context.dataStore.data.map { it[TOTAL_ALLOWED] ?: 0L }
    val blockedToday: Flow<Long> = context.dataStore.data.map { it[BLOCKED_TODAY] ?: 0L }
    val allowedToday: Flow<Long> = context.dataStore.data.map { it[ALLOWED_TODAY] ?: 0L }
    val dnsProvider: Flow<String> = context.dataStore.data.map { it[DNS_PROVIDER] ?: "Cloudflare (1.1.1.1)" }
    
    val whitelistedApps: Flow<Set<String>> = context.dataStore.data.map { it[WHITELISTED_APPS] ?: emptySet() }
    val customBlockedDomains: Flow<Set<String>> = context.dataStore.data.map { it[CUSTOM_DOMAINS] ?: emptySet() }
    val customWhitelistDomains: Flow<Set<String>> = context.dataStore.data.map { it[CUSTOM_WHITELIST_DOMAINS] ?: emptySet() }
    
    val performanceMode: Flow<Boolean> = context.dataStore.data.map { it[PERFORMANCE_MODE] ?: false }
    val themeMode: Flow<String> = context.dataStore.data.map { it[THEME_MODE] ?: "DARK" }

    suspend fun setVpnEnabled(v: Boolean) {
        context.dataStore.edit { it[VPN_ENABLED] = v }
    }

    suspend fun setCategoryEnabled(cat: BlockCategory, v: Boolean) {
        context.dataStore.edit { it[categoryEnabledKey(cat)] = v }
    }

    suspend fun setPerformanceMode(v: Boolean) {
        context.dataStore.edit { it[PERFORMANCE_MODE] = v }
    }

    suspend fun setThemeMode(mode: String) {
        context.dataStore.edit { it[THEME_MODE] = mode }
    }

    suspend fun setDnsProvider(v: String) {
        context.dataStore.edit { it[DNS_PROVIDER] = v }
    }

    suspend fun incrementBlockedBy(count: Long) {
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
        if ((p[LAST_RESET_DAY] ?: -1) != today) {
            p[BLOCKED_TODAY] = 0L
            p[ALLOWED_TODAY] = 0L
            p[LAST_RESET_DAY] = today
        }
    }

    suspend fun toggleWhitelistApp(pkg: String) {
        context.dataStore.edit {
            val s = it[WHITELISTED_APPS] ?: emptySet()
            it[WHITELISTED_APPS] = if (pkg in s) s - pkg else s + pkg
        }
    }

    suspend fun addCustomBlockedDomain(d: String) {
        context.dataStore.edit { it[CUSTOM_DOMAINS] = (it[CUSTOM_DOMAINS] ?: emptySet()) + d.lowercase().trim() }
    }

    suspend fun removeCustomBlockedDomain(d: String) {
        context.dataStore.edit { it[CUSTOM_DOMAINS] = (it[CUSTOM_DOMAINS] ?: emptySet()) - d }
    }

    suspend fun addCustomWhitelistDomain(d: String) {
        context.dataStore.edit { it[CUSTOM_WHITELIST_DOMAINS] = (it[CUSTOM_WHITELIST_DOMAINS] ?: emptySet()) + d.lowercase().trim() }
    }

    suspend fun removeCustomWhitelistDomain(d: String) {
        context.dataStore.edit { it[CUSTOM_WHITELIST_DOMAINS] = (it[CUSTOM_WHITELIST_DOMAINS] ?: emptySet()) - d }
    }

    fun getActiveBlockedDomains(enabled: Set<BlockCategory>, custom: Set<String>, whitelist: Set<String>): Set<String> {
        val d = mutableSetOf<String>()
        enabled.forEach { d.addAll(AdDomains.getDomainsByCategory(it)) }
        d.addAll(custom)
        d.removeAll(whitelist)
        return d
    }
}
