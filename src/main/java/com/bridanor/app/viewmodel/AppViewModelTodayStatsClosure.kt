/*
 * Builds piket stats by counting students, piket records and remaining records directly, unlike
 * the selected-date closure, which uses computePiketStats.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import com.bridanor.app.data.PiketStats
import com.bridanor.app.data.Student

/** Today's piket stats; null until both lists are available. */
internal class AppViewModelTodayStatsClosure : suspend (List<Student>?, List<Attendance>?) -> PiketStats? {
    override suspend fun invoke(students: List<Student>?, records: List<Attendance>?): PiketStats? {
        // Only null short-circuits; empty lists still give zero counts.
        if (students == null || records == null) return null
        // Example: 30 students and 3 records with one piket give (30, 1, 2).
        return PiketStats(
            students.size,
            records.count { it.isPiket },
            records.count { !it.isPiket },
        )
    }
}
