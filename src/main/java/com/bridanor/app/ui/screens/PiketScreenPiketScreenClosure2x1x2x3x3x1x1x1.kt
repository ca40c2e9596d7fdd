package com.bridanor.app.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class PiketScreenPiketScreenClosure2x1x2x3x3x1x1x1(
    private val snackbar: SnackbarHostState,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar(msg)
    }
}
