/*
 * This is one row of `schedule`. Day and name together form the key, so a name appears at most
 * once per day.
 */
package com.bridanor.app.data

import androidx.room.Entity

@Entity(tableName = "schedule", primaryKeys = ["dayOfWeek", "memberName"])
data class ScheduleMember(
    val dayOfWeek: Int,
    val memberName: String
)
