/*
 * Click handler that marks a row for deletion by storing its name in shared state.
 */
package com.bridanor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PiketScreenRowDeleteClick(
    private val item: PiketDisplay,
    private val deleteTarget: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        deleteTarget.value = item.name
    }
}
