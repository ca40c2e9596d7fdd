/*
 * Click handler that marks a row for renaming by storing its name in shared state.
 */
package com.bridanor.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PiketScreenRowRenameClick(
    private val item: PiketDisplay,
    private val renameTarget: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        renameTarget.value = item.name
    }
}
