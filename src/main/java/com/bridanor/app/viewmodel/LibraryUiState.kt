/*
 * Immutable snapshot of the app-library screen. visible and selectedApps are recomputed from apps
 * on every access rather than stored, so a copy with a new query, filter or selection changes them
 * automatically.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.data.AppFilter
import com.bridanor.app.data.InstalledApp

data class LibraryUiState(
    val loading: Boolean = true,
    val apps: List<InstalledApp> = emptyList(),
    val selected: Set<String> = emptySet(),
    val query: String = "",
    val filter: AppFilter = AppFilter.ALL,
    val usageGranted: Boolean = false,
    val error: String? = null
) {
    val visible: List<InstalledApp>
        get() {
            // Trimming and lowercasing make the search case-insensitive, so "  Chr " becomes
            // "chr". A blank query lets every app through the query check.
            val q = query.trim().lowercase()
            return apps.filter { app ->
                val matchFilter = when (filter) {
                    AppFilter.ALL -> true
                    AppFilter.USER -> !app.isSystem
                    AppFilter.SYSTEM -> app.isSystem
                }
                val matchQuery = q.isEmpty() ||
                    app.label.lowercase().contains(q) ||
                    app.packageName.lowercase().contains(q)
                matchFilter && matchQuery
            }
        }

    val selectedApps: List<InstalledApp>
        get() = apps.filter { it.packageName in selected }
}
