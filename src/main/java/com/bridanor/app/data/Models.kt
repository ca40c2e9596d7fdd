package com.bridanor.app.data

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// ===== Helper hitung =====

fun AppData.totalPaid(studentId: String): Long =
    payments.filter { it.studentId == studentId }.sumOf { it.amount }

fun AppData.statusOf(studentId: String): PayStatus {
    val paid = totalPaid(studentId)
    val target = settings.duesAmount
    if (target <= 0) return if (paid > 0) PayStatus.LUNAS else PayStatus.BELUM
    return when {
        paid >= target -> PayStatus.LUNAS
        paid > 0 -> PayStatus.SEBAGIAN
        else -> PayStatus.BELUM
    }
}

fun AppData.totalDuesIncome(): Long = payments.sumOf { it.amount }
fun AppData.totalOtherIncome(): Long = incomes.sumOf { it.amount }
fun AppData.totalIncome(): Long = totalDuesIncome() + totalOtherIncome()
fun AppData.totalExpense(): Long = expenses.sumOf { it.amount }
fun AppData.balance(): Long = totalIncome() - totalExpense()

/** Bulan-tahun disandikan sebagai Int (tahun*12+bulan). */
private fun yearMonthOf(millis: Long): Int {
    val c = Calendar.getInstance().apply { timeInMillis = millis }
    return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH)
}

/** Statistik n bulan terakhir (termasuk bulan ini), dari yang paling lama ke terbaru. */
fun AppData.monthlyStats(months: Int = 6): List<MonthStat> {
    val locale = Locale("in", "ID")
    val fmt = SimpleDateFormat("MMM", locale)
    val out = mutableListOf<MonthStat>()
    for (i in (months - 1) downTo 0) {
        val cal = Calendar.getInstance().apply {
            add(Calendar.MONTH, -i)
        }
        val ym = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)
        val inc = payments.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount } +
                  incomes.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount }
        val exp = expenses.filter { yearMonthOf(it.date) == ym }.sumOf { it.amount }
        out.add(MonthStat(fmt.format(cal.time), inc, exp))
    }
    return out
}

fun AppData.incomeThisMonth(): Long {
    val nowYm = yearMonthOf(System.currentTimeMillis())
    return payments.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount } +
        incomes.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount }
}
fun AppData.expenseThisMonth(): Long {
    val nowYm = yearMonthOf(System.currentTimeMillis())
    return expenses.filter { yearMonthOf(it.date) == nowYm }.sumOf { it.amount }
}

// ===== Format =====

fun formatRupiah(amount: Long): String {
    val nf = NumberFormat.getNumberInstance(Locale("in", "ID"))
    return "Rp " + (if (amount < 0) "-" else "") + nf.format(kotlin.math.abs(amount))
}

fun formatDate(millis: Long): String =
    SimpleDateFormat("dd MMM yyyy", Locale("in", "ID")).format(Date(millis))

fun formatDateTime(millis: Long): String =
    SimpleDateFormat("dd MMM yyyy · HH:mm", Locale("in", "ID")).format(Date(millis))
