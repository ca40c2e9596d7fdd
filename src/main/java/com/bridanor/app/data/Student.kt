/*
 * Each student is a row in `students`. id defaults to a random UUID string, and createdAt defaults
 * to the current epoch milliseconds when the object is built.
 */
package com.bridanor.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "students")
data class Student(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val nis: String = "",
    val gender: String = "",
    val phone: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
