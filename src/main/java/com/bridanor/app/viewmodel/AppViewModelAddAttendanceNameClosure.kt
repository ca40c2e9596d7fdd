/*
 * Records a name as present on one date, run as a suspend function of a CoroutineScope that
 * reports through onResult. The raw text is cleaned and checked against names already recorded
 * that day. A validation error is passed on as onResult(false, message) and nothing is written;
 * otherwise the name becomes a student if needed and its status for that day is set.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.util.NameValidator
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class AppViewModelAddAttendanceNameClosure(
    private val raw: String,
    private val viewModel: AppViewModel,
    private val date: LocalDate,
    private val onResult: (Boolean, String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = NameValidator.clean(raw)
        // Only records stored under this day's epoch-day key count as duplicates, so the same name
        // on another date is allowed.
        val existingOnDate = viewModel.repo.getAttendanceOnce(date.toEpochDay()).map { it.studentName }
        val attendanceError = NameValidator.validate(
            candidate = name,
            existingNames = existingOnDate,
            duplicateMessage = "Nama sudah tercatat pada tanggal ini"
        )
        if (attendanceError != null) {
            onResult(false, attendanceError)
            return
        }
        // Register the name as a student first if it is not one yet.
        if (viewModel.repo.getStudentsOnce().none { it.name.equals(name, true) }) {
            viewModel.repo.addStudent(name)
        }
        viewModel.repo.setStatus(date.toEpochDay(), name, true)
        onResult(true, "$name ditambahkan sebagai Piket")
    }
}
