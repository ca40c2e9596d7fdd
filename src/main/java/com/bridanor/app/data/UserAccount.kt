package com.bridanor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UserAccount(
    val id: String,
    val name: String,
    val username: String,
    val passwordHash: String,
    val role: String, // "ADMIN" atau "USER"
    val studentId: String? = null, // siswa yang ditautkan (untuk role USER)
    val createdAt: Long
)
