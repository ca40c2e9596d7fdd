/*
 * Coroutine body that shows a caller-supplied snackbar message, suspending until it is dismissed
 * or times out.
 */
package com.bridanor.app.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class PiketScreenShowSnackbar(
    private val snackbar: SnackbarHostState,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(msg)
    }
}
