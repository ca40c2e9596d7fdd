/*
 * Immutable boost result values; all five fields are required and have no defaults.
 */
package com.bridanor.app.data

data class BoostResult(
    val freedMb: Long,
    val killedProcesses: Int,
    val durationMs: Long,
    val temperatureAfterC: Float,
    val memoryPercentAfter: Int
)
