package com.bridanor.app.data

import kotlinx.serialization.Serializable

/**
 * A duesAmount of 0 or less means any payment counts as LUNAS.
 */
@Serializable
data class KasSettings(
    val className: String = "",
    val treasurer: String = "",
    val duesAmount: Long = 0,   // nominal kas per siswa
    val period: String = "Bulanan" // label periode, mis. "Bulanan"
)
