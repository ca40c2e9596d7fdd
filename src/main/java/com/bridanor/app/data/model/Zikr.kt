/*
 * Immutable entry with an id, text, category and two counts.
 */
package com.bridanor.app.data.model

data class Zikr(
    val id: Int,
    val text: String,
    val count: Int,
    val currentCount: Int,
    val category: String,
)
