/*
 * Immutable set of device readings taken together. Every field is required, and equality compares
 * all ten values.
 */
package com.bridanor.app.data

data class DeviceSnapshot(
    val availRamMb: Long,
    val totalRamMb: Long,
    val usedRamPercent: Int,
    val batteryPercent: Int,
    val temperatureC: Float,
    val charging: Boolean,
    val refreshRateHz: Int,
    val cpuCores: Int,
    val apiLevel: Int,
    val model: String
)
