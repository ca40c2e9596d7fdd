/*
 * Coroutine body that shows one fixed snackbar message through the given host state.
 */
package com.bridanor.app.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class PiketScreenNothingToShareSnackbar(
    private val snackbar: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the snackbar is dismissed or times out.
        snackbar.showSnackbar("Belum ada data untuk dibagikan")
    }
}
