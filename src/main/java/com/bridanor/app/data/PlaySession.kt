/*
 * Records one timed play session with its average FPS and peak temperature.
 */
package com.bridanor.app.data

data class PlaySession(
    val packageName: String,
    val label: String,
    val startedAt: Long,
    val seconds: Int,
    val avgFps: Int,
    val peakTemp: Float
)
