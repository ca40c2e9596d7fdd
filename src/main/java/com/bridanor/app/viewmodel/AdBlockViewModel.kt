package com.bridanor.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bridanor.app.data.AdBlockRepository
import com.bridanor.app.data.BlockCategory
import com.bridanor.app.ui.theme.ThemeMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes one AdBlockUiState built from the repository's flows, and forwards user edits to the
 * repository.
 */
class AdBlockViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AdBlockRepository(application)

    /**
     * The map's order follows BlockCategory.entries, so zip pairs each category with its own flag.
     * Nothing is emitted until every category flow has emitted once.
     */
    private val categoryStates = combine(
        BlockCategory.entries.map { cat -> repository.isCategoryEnabled(cat) }
    ) { enabled -> BlockCategory.entries.zip(enabled.toList()).toMap() }

    /**
     * With nine sources, a single combine would need more than the five-flow typed overloads. So
     * counters and lists are combined apart and merged in uiState.
     */
    private val counters = combine(
        repository.totalBlocked, repository.totalAllowed, repository.blockedToday, repository.allowedToday
    ) { totalBlocked, totalAllowed, blockedToday, allowedToday ->
        AdBlockUiState(
            totalBlocked = totalBlocked,
            totalAllowed = totalAllowed,
            blockedToday = blockedToday,
            allowedToday = allowedToday
        )
    }

    /**
     * The blocked-domain count is recomputed whenever the enabled categories, the custom list or
     * the whitelist changes.
     */
    private val lists = combine(
        categoryStates, repository.customBlockedDomains, repository.customWhitelistDomains, repository.whitelistedApps
    ) { states, custom, whitelist, apps ->
        AdBlockUiState(
            categoryStates = states,
            totalDomainsBlocked = repository.getActiveBlockedDomains(
                states.filterValues { it }.keys, custom, whitelist
            ).size,
            customBlockedDomains = custom,
            customWhitelistDomains = whitelist,
            whitelistedApps = apps
        )
    }

    /**
     * Upstream stays collected for 5 s after the last subscriber leaves, so a quick resubscribe
     * reuses it. Subscribers see AdBlockUiState() until the first combined value arrives.
     */
    val uiState: StateFlow<AdBlockUiState> = combine(
        counters, lists, repository.dnsProvider, repository.performanceMode, repository.themeMode
    ) { counts, listed, dns, performance, theme ->
        listed.copy(
            totalBlocked = counts.totalBlocked,
            totalAllowed = counts.totalAllowed,
            blockedToday = counts.blockedToday,
            allowedToday = counts.allowedToday,
            dnsProvider = dns,
            performanceMode = performance,
            themeMode = ThemeMode.entries.firstOrNull { it.name.equals(theme, ignoreCase = true) } ?: ThemeMode.SYSTEM
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AdBlockUiState())

    /**
     * Reads the stored flag at call time rather than uiState, which may still hold its initial
     * defaults.
     */
    fun toggleCategory(category: BlockCategory) {
        viewModelScope.launch {
            repository.setCategoryEnabled(category, !repository.isCategoryEnabled(category).first())
        }
    }

    /**
     * Writes run in viewModelScope and are cancelled if the ViewModel is cleared first.
     */
    fun addCustomDomain(domain: String) {
        viewModelScope.launch { repository.addCustomBlockedDomain(domain) }
    }

    fun removeCustomDomain(domain: String) {
        viewModelScope.launch { repository.removeCustomBlockedDomain(domain) }
    }

    fun addWhitelistDomain(domain: String) {
        viewModelScope.launch { repository.addCustomWhitelistDomain(domain) }
    }

    fun removeWhitelistDomain(domain: String) {
        viewModelScope.launch { repository.removeCustomWhitelistDomain(domain) }
    }
}
