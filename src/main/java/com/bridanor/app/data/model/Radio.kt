/*
 * Serializable radio entry; the JSON field recent_date maps to recentDate and may be omitted from
 * input.
 */
package com.bridanor.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Radio(
    val id: Int,
    val name: String,
    val url: String,
    @SerialName("recent_date") val recentDate: String = ""
)
