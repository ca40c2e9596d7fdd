/*
 * Carries one person's name, role flags and absence tally as a single value for display code.
 */
package com.bridanor.app.ui.screens

internal data class PiketDisplay(
    val name: String,
    val isPiket: Boolean,
    val isMaster: Boolean,
    val absenceCount: Int
)
