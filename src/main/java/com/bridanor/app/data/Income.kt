/*
 * Holds one serializable income entry, with the same fields and category and note defaults as an
 * expense.
 */
package com.bridanor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Income(
    val id: String,
    val title: String,
    val amount: Long,
    val date: Long,
    val category: String = "Lainnya",
    val note: String = ""
)
