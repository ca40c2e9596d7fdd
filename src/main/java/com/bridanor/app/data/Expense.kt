/*
 * Holds one serializable expense entry; category and note fall back to defaults when absent from
 * input.
 */
package com.bridanor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Expense(
    val id: String,
    val title: String,
    val amount: Long,
    val date: Long, // timestamp
    val category: String = "Lainnya",
    val note: String = ""
)
