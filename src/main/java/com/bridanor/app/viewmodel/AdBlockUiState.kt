/*
 * An immutable snapshot of everything the ad-blocking screen shows; being a data class, it is
 * updated by copying it with new values.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.data.AppInfo
import com.bridanor.app.data.BlockCategory
import com.bridanor.app.data.BlockLogEntry
import com.bridanor.app.ui.theme.ThemeMode

data class AdBlockUiState(
    val isVpnActive: Boolean = false,
    val totalBlocked: Long = 0L,
    val totalAllowed: Long = 0L,
    val blockedToday: Long = 0L,
    val allowedToday: Long = 0L,
    val dnsProvider: String = "cloudflare",
    val categoryStates: Map<BlockCategory, Boolean> = BlockCategory.entries.associateWith { true },
    val totalDomainsBlocked: Int = 0,
    val customBlockedDomains: Set<String> = emptySet(),
    val customWhitelistDomains: Set<String> = emptySet(),
    val whitelistedApps: Set<String> = emptySet(),
    val installedApps: List<AppInfo> = emptyList(),
    val recentBlocked: List<BlockLogEntry> = emptyList(),
    val recentAllowed: List<BlockLogEntry> = emptyList(),
    val performanceMode: Boolean = false,
    val isToggling: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.SYSTEM
)
