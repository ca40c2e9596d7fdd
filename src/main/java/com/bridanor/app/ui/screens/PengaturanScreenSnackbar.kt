/*
 * Shows a plain snackbar message, with no action label and the library's default short duration.
 */
package com.bridanor.app.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed, so it must be called from a coroutine.
 */
private suspend fun showSnackbarMessage(snack: SnackbarHostState, msg: String) {
    snack.showSnackbar(msg)
}
