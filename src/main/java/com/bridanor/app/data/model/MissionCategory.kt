/*
 * Three mission groupings, each with a display label string.
 */
package com.bridanor.app.data.model

enum class MissionCategory(val label: String) {
    DAILY("Harian"),
    WEEKLY("Mingguan"),
    ACHIEVEMENT("Pencapaian")
}
