package com.bridanor.app.data

/**
 * Represents a DNS provider option.
 */
data class DnsProvider(
    val id: String,
    val name: String,
    val primaryDns: String,
    val secondaryDns: String,
    val description: String
)
