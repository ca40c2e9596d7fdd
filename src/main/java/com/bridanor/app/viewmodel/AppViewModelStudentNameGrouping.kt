/*
 * Lets grouping operations such as eachCount treat the case variants of a name as one student.
 */
package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import kotlin.collections.Grouping

// Groups attendance records by the lower-cased student name.
class AppViewModelStudentNameGrouping(private val source: Iterable<Attendance>) : Grouping<Attendance, String> {
    override fun sourceIterator(): Iterator<Attendance> = source.iterator()
    /**
     * "Ani" and "ANI" both map to the key "ani".
     */
    override fun keyOf(element: Attendance): String = element.studentName.lowercase()
}
