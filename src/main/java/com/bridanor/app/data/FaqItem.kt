/*
 * Immutable serializable record pairing a question with its answer under a category.
 */
package com.bridanor.app.data

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates this class's serializer.
 */
@Serializable
data class FaqItem(
    val id: String,
    val question: String,
    val answer: String,
    val category: String
)
