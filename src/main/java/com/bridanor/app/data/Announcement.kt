package com.bridanor.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Announcement(
    val id: String,
    val title: String,
    val message: String,
    val date: Long,
    val pinned: Boolean = false,
    val author: String = ""
)
