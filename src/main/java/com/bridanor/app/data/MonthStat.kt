/*
 * Holds one month's short name with its income and expense totals.
 */
package com.bridanor.app.data

data class MonthStat(val label: String, val income: Long, val expense: Long)
