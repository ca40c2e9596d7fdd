/*
 * Turns java.time dates into Indonesian text. Day and month names come from two lookup lists, and
 * the format and label helpers are built on those lookups.
 */
package com.bridanor.app.util

import java.time.LocalDate

object DateUtils {
    /**
     * Index 0 is padding, so ISO day numbers 1 (Monday) through 7 (Sunday) index the list
     * directly.
     */
    private val DAY_NAMES = listOf("", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")
    private val MONTH_NAMES = listOf("", "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")

    /**
     * getOrElse means an out-of-range number falls back to the lambda's default instead of
     * throwing.
     */
    fun dayName(date: LocalDate): String = DAY_NAMES.getOrElse(date.dayOfWeek.value) { "" }
    fun dayName(dayOfWeek: Int): String = DAY_NAMES.getOrElse(dayOfWeek) { "" }
    fun monthName(month: Int): String = MONTH_NAMES.getOrElse(month) { "" }

    fun formatFull(date: LocalDate): String =
        "${dayName(date)}, ${date.dayOfMonth} ${monthName(date.monthValue)} ${date.year}"

    /**
     * take(3) shortens the month name, so month 8 gives "Agu".
     */
    fun formatShort(date: LocalDate): String =
        "${date.dayOfMonth} ${monthName(date.monthValue).take(3)} ${date.year}"

    fun shortDay(date: LocalDate): String =
        dayName(date).take(3).uppercase()

    /**
     * Checks today, yesterday and tomorrow in that order. Any other date gets its weekday name.
     */
    fun relativeLabel(date: LocalDate): String {
        return when {
            date == LocalDate.now() -> "Hari Ini"
            date == LocalDate.now().minusDays(1) -> "Kemarin"
            date == LocalDate.now().plusDays(1) -> "Besok"
            else -> dayName(date)
        }
    }

    fun fromEpoch(epochDay: Long): LocalDate = LocalDate.ofEpochDay(epochDay)
}
