package com.bridanor.app.data

/**
 * Represents a single request log entry and whether it was blocked.
 */
data class BlockLogEntry(
    val domain: String,
    val timestamp: Long,
    val wasBlocked: Boolean,
    val category: String = ""
)
