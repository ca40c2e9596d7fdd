/*
 * Computes class-fund figures from an AppData snapshot: how much each student has paid and their
 * status against the configured dues amount, overall income, expense and balance, and per-month
 * sums. Month grouping turns each timestamp into a year*12+month key using the device's default
 * calendar and time zone. Formatting helpers render amounts and dates in the Indonesian locale. No
 * function keeps state, so each call rescans the lists.
 */
package com.bridanor.app.data

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// ===== Helper hitung =====

fun totalPaid(data: AppData, studentId: String): Long =
    data.payments.filter { it.studentId == studentId }.sumOf { it.amount }

fun statusOf(data: AppData, studentId: String): PayStatus {
    val paid = totalPaid(data, studentId)
    val target = data.settings.duesAmount
    // With no positive dues amount set, any payment counts as LUNAS and none as BELUM.
    if (target <= 0) return if (paid > 0) PayStatus.LUNAS else PayStatus.BELUM
    // With a target of 50000: paid 50000 or more gives LUNAS, 20000 gives SEBAGIAN, and 0 gives
    // BELUM.
    return when {
        paid >= target -> PayStatus.LUNAS
        paid > 0 -> PayStatus.SEBAGIAN
        else -> PayStatus.BELUM
    }
}

fun totalDuesIncome(data: AppData): Long = data.payments.sumOf { it.amount }
fun totalOtherIncome(data: AppData): Long = data.incomes.sumOf { it.amount }
fun totalIncome(data: AppData): Long = totalDuesIncome(data) + totalOtherIncome(data)
fun totalExpense(data: AppData): Long = data.expenses.sumOf { it.amount }
/**
 * Payments plus other incomes minus expenses, so the result can be negative.
 */
fun balance(data: AppData): Long = totalIncome(data) - totalExpense(data)

/** Bulan-tahun disandikan sebagai Int (tahun*12+bulan). */
private fun yearMonthOf(millis: Long): Int {
    val c = Calendar.getInstance().apply { timeInMillis = millis }
    // Calendar.MONTH is zero-based, so December of year y gives y*12+11 and January of y+1 gives
    // (y+1)*12, which keeps keys consecutive.
    return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH)
}

/** Statistik n bulan terakhir (termasuk bulan ini), dari yang paling lama ke terbaru. */
fun monthlyStats(data: AppData, months: Int = 6): List<MonthStat> {
    val locale = Locale("in", "ID")
    val fmt = SimpleDateFormat("MMM", locale)
    val out = mutableListOf<MonthStat>()
    // With months=6, i runs from 5 to 0, so the list goes from five months back to the current
    // month.
    for (i in (months - 1) downTo 0) {
        val cal = Calendar.getInstance().apply {
            add(Calendar.MONTH, -i)
        }
        val ym = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)
        val inc = data.payments.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount } +
                  data.incomes.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount }
        val exp = data.expenses.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount }
        out.add(MonthStat(fmt.format(cal.time), inc, exp))
    }
    return out
}

fun incomeThisMonth(data: AppData): Long {
    val nowYm = yearMonthOf(System.currentTimeMillis())
    return data.payments.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount } +
        data.incomes.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount }
}
fun expenseThisMonth(data: AppData): Long {
    val nowYm = yearMonthOf(System.currentTimeMillis())
    return data.expenses.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount }
}

// ===== Format =====

fun formatRupiah(amount: Long): String {
    val nf = NumberFormat.getNumberInstance(Locale("in", "ID"))
    // The sign goes after "Rp " and the absolute value is grouped, so -1500 becomes "Rp -1.500".
    return "Rp " + (if (amount < 0) "-" else "") + nf.format(kotlin.math.abs(amount))
}

fun formatDate(millis: Long): String =
    SimpleDateFormat("dd MMM yyyy", Locale("in", "ID")).format(Date(millis))

fun formatDateTime(millis: Long): String =
    SimpleDateFormat("dd MMM yyyy · HH:mm", Locale("in", "ID")).format(Date(millis))
