/*
 * One day's reward; specialItem may be null, and both status flags default to false.
 */
package com.bridanor.app.data.model

data class DailyRewardDay(
    val day: Int,
    val coins: Int,
    val gems: Int,
    val specialItem: String?,
    val isClaimed: Boolean = false,
    val isAvailable: Boolean = false
)
