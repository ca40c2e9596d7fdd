package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import com.bridanor.app.data.PiketStats
import com.bridanor.app.data.Student
import com.bridanor.app.data.computePiketStats

/** Piket stats for the selected date; null until both lists are available. */
internal class AppViewModelSelectedDateStatsClosure : suspend (List<Student>?, List<Attendance>?) -> PiketStats? {
    override suspend fun invoke(s: List<Student>?, r: List<Attendance>?): PiketStats? {
        if (s == null || r == null) return null
        return computePiketStats(s.map { it.name }, r)
    }
}
