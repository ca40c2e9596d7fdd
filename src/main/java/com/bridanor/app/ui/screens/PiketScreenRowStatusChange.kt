/*
 * Forwards a row's status toggle to the view model, keyed by the row's name.
 */
package com.bridanor.app.ui.screens

import androidx.compose.runtime.State

import com.bridanor.app.viewmodel.AppViewModel

import java.time.LocalDate

internal class PiketScreenRowStatusChange(
    private val vm: AppViewModel,
    private val item: PiketDisplay,
    private val dateState: State<LocalDate>
) : Function1<Boolean, Unit> {
    override fun invoke(isPiket: Boolean) {
        // Reads the date when clicked, not when built, so the latest selected date is used.
        vm.setStatus(dateState.value, item.name, isPiket)
    }
}
