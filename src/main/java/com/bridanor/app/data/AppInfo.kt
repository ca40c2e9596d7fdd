package com.bridanor.app.data

/**
 * Represents an installed app and whether it is whitelisted.
 */
data class AppInfo(
    val packageName: String,
    val appName: String,
    val isWhitelisted: Boolean = false
)
