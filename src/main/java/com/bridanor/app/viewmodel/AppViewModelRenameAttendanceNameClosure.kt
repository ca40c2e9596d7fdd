/*
 * Renames a name across the attendance data, run as a suspend function of a CoroutineScope that
 * reports through onResult. The cleaned new name is checked against names gathered from the
 * students, records and schedule snapshots. Only when that check passes does the repository rename
 * the old name.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.util.NameValidator
import kotlinx.coroutines.CoroutineScope

internal class AppViewModelRenameAttendanceNameClosure(
    private val raw: String,
    private val onResult: (Boolean, String) -> Unit,
    private val viewModel: AppViewModel,
    private val oldName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val newName = NameValidator.clean(raw)
        // Names already in use elsewhere, ignoring the entries that carry the old name.
        val renameError = NameValidator.validate(
            candidate = newName,
            existingNames = buildList {
                addAll(viewModel.students.value.orEmpty().map { it.name })
                // The old-name match ignores case, so with oldName "BUDI" both "Budi" and "budi"
                // records drop out.
                addAll(viewModel.allRecords.value.orEmpty().filterNot { it.studentName.equals(oldName, true) }.map { it.studentName })
                addAll(viewModel.schedule.value.orEmpty().filterNot { it.memberName.equals(oldName, true) }.map { it.memberName })
            },
            duplicateMessage = "Nama sudah digunakan pada data lain"
        )
        if (renameError != null) {
            onResult(false, renameError)
            return
        }
        viewModel.repo.renameAttendanceName(oldName, newName)
        onResult(true, "Nama diubah menjadi $newName")
    }
}
