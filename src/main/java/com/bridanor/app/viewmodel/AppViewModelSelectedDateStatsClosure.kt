package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import com.bridanor.app.data.PiketStats
import com.bridanor.app.data.Student
import com.bridanor.app.data.computePiketStats

/** Piket stats for the selected date; null until both lists are available. */
internal class AppViewModelSelectedDateStatsClosure : suspend (List<Student>?, List<Attendance>?) -> PiketStats? {
    override suspend fun invoke(students: List<Student>?, records: List<Attendance>?): PiketStats? {
        // Either list being null means it has not loaded yet; return null rather than stats built
        // from partial data.
        if (students == null || records == null) return null
        // Only names reach computePiketStats; student ids are dropped here.
        return computePiketStats(students.map { it.name }, records)
    }
}
