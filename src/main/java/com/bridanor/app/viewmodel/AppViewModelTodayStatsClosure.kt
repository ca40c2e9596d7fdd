package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import com.bridanor.app.data.PiketStats
import com.bridanor.app.data.Student

/** Today's piket stats; null until both lists are available. */
internal class AppViewModelTodayStatsClosure : suspend (List<Student>?, List<Attendance>?) -> PiketStats? {
    override suspend fun invoke(s: List<Student>?, r: List<Attendance>?): PiketStats? {
        if (s == null || r == null) return null
        return PiketStats(
            s.size,
            r.count { it.isPiket },
            r.count { !it.isPiket },
        )
    }
}
