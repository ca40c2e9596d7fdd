package com.bridanor.app.data

import kotlinx.serialization.Serializable

/** Seluruh data kas kelas, disimpan sebagai satu JSON di KasRepository. */
@Serializable
data class AppData(
    val settings: KasSettings = KasSettings(),
    val students: List<Student> = emptyList(),
    val payments: List<Payment> = emptyList(),
    val incomes: List<Income> = emptyList(),
    val expenses: List<Expense> = emptyList(),
    val announcements: List<Announcement> = emptyList(),
    val users: List<UserAccount> = emptyList()
)
