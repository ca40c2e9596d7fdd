/*
 * Builds the plain-text daily duty recap from attendance rows. The rows are sorted and split into
 * on-duty and off-duty lists. Counts and a percentage head the text, then the off-duty list comes
 * first with each student's absence tally, followed by the on-duty list.
 */
package com.bridanor.app.util

import com.bridanor.app.data.Attendance

import java.time.LocalDate

/**
 * Teks rekap piket harian.
 *
 * Tidak pakai Context/Resources — murni fungsi string.
 * absenceCounts dicari dengan nama siswa dalam huruf kecil.
 */
object RecapFormatter {

    fun dailyRecap(
        date: LocalDate,
        records: List<Attendance>,
        absenceCounts: Map<String, Int>
    ): String {
        // Lower-casing gives a case-insensitive alphabetical order. The two filters below keep
        // that order, so both lists come out sorted.
        val sortedRecords = records.sortedBy { it.studentName.lowercase() }
        val piket = sortedRecords.filter { it.isPiket }
        val notPiket = sortedRecords.filter { !it.isPiket }
        // Integer division truncates, so 2 of 3 on duty gives 200 / 3 = 66. The empty check avoids
        // dividing by zero.
        val presentPct = if (records.isEmpty()) 0 else (piket.size * 100) / records.size

        // The trim() at the end drops the newline that appendLine leaves after the last line.
        return buildString {
            appendLine("REKAP PIKET KELAS")
            appendLine(DateUtils.formatFull(date))
            appendLine("Dicatat dengan PIKETKELAS.DIGIGAL")
            appendLine()
            appendLine("Total Siswa : ${records.size}")
            appendLine("Piket       : ${piket.size}")
            appendLine("Tidak Piket : ${notPiket.size}")
            appendLine("Kehadiran   : $presentPct%")

            if (notPiket.isNotEmpty()) {
                appendLine()
                appendLine("TIDAK PIKET:")
                for (student in notPiket) {
                    // A student missing from the map shows 0×.
                    val totalAbsen = absenceCounts[student.studentName.lowercase()] ?: 0
                    appendLine("• ${student.studentName}: ga piket ❌ ${totalAbsen}×")
                }
            }

            if (piket.isNotEmpty()) {
                appendLine()
                appendLine("PIKET:")
                for (student in piket) {
                    appendLine("• ${student.studentName}: piket ✔")
                }
            }
        }.trim()
    }
}
