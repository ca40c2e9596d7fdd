/*
 * Payment is a serializable record. When method or note is missing from decoded input, it takes
 * its default.
 */
package com.bridanor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Payment(
    val id: String,
    val studentId: String,
    val amount: Long,
    val date: Long,
    val method: String = "Tunai",
    val note: String = ""
)
