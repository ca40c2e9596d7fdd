package com.bridanor.app.viewmodel

import com.bridanor.app.data.InstalledApp

/**
 * The result keeps library order. Selected names with no matching app are dropped.
 */
internal class SelectedLibraryApps : suspend (LibraryUiState, Set<String>) -> List<InstalledApp> {
    // Keeps only the library apps whose package names are selected for the dashboard.
    override suspend fun invoke(lib: LibraryUiState, selected: Set<String>): List<InstalledApp> = lib.apps.filter { it.packageName in selected }
}
