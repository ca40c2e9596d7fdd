/*
 * Adds a name to the duty schedule of one weekday, run as a suspend function of a CoroutineScope
 * that reports through onResult. The cleaned name is checked against the members already on that
 * day, taken from the view model's current schedule snapshot. An error is passed on as
 * onResult(false, message); otherwise the name is registered as a student if needed and set as a
 * member of that day.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.util.NameValidator
import kotlinx.coroutines.CoroutineScope

internal class AppViewModelAddScheduleMemberClosure(
    private val raw: String,
    private val viewModel: AppViewModel,
    private val dayLabel: String,
    private val onResult: (Boolean, String) -> Unit,
    private val day: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = NameValidator.clean(raw)
        val scheduleError = NameValidator.validate(
            candidate = name,
            existingNames = viewModel.schedule.value.orEmpty().filter { it.dayOfWeek == day }.map { it.memberName },
            duplicateMessage = "Sudah ada di jadwal hari $dayLabel"
        )
        if (scheduleError != null) {
            onResult(false, scheduleError)
            return
        }
        // Register the name as a student first if it is not one yet.
        if (viewModel.repo.getStudentsOnce().none { it.name.equals(name, true) }) {
            viewModel.repo.addStudent(name)
        }
        viewModel.repo.setScheduleMember(day, name, true)
        onResult(true, "$name masuk jadwal hari $dayLabel")
    }
}
