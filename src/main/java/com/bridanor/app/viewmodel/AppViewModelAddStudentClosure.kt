/*
 * Adds a student after checking the cleaned name against the view model's current students
 * snapshot, where null counts as an empty list. On an error, onResult(false, message) is called
 * and nothing is written.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.util.NameValidator
import kotlinx.coroutines.CoroutineScope

internal class AppViewModelAddStudentClosure(
    private val raw: String,
    private val viewModel: AppViewModel,
    private val onResult: (Boolean, String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val name = NameValidator.clean(raw)
        val studentError = NameValidator.validate(
            candidate = name,
            existingNames = viewModel.students.value.orEmpty().map { it.name }
        )
        if (studentError != null) {
            onResult(false, studentError)
            return
        }
        viewModel.repo.addStudent(name)
        onResult(true, "$name ditambahkan ke Data Siswa")
    }
}
