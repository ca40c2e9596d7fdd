package com.bridanor.app.viewmodel

import com.bridanor.app.data.Student
import com.bridanor.app.util.NameValidator
import kotlinx.coroutines.CoroutineScope

/**
 * Checks the cleaned name against other students and names in the attendance records,
 * saves the rename and reports via [onResult] (true if saved).
 */
internal class AppViewModelRenameStudentClosure(
    private val raw: String,
    private val onResult: (Boolean, String) -> Unit,
    private val model: AppViewModel,
    private val student: Student,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = NameValidator.clean(raw)
        // Exclude this student by id, and records under its current name in any letter case, so
        // keeping the name or changing only its case never clashes with itself.
        val others = (model.students.value ?: emptyList()).filter { it.id != student.id }.map { it.name } +
            (model.allRecords.value ?: emptyList())
                .filterNot { it.studentName.equals(student.name, ignoreCase = true) }
                .map { it.studentName }
        NameValidator.validate(name, others, "Nama sudah digunakan siswa lain")
            ?.let { onResult(false, it); return }
        model.repo.renameStudent(student, name)
        onResult(true, "Nama siswa diubah menjadi $name")
    }
}
