/*
 * Provides data access for `students`. Both reads sort by name ignoring case, and observeAll emits
 * again whenever the table changes.
 */
package com.bridanor.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDao {
    @Query("SELECT * FROM students ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<Student>>

    @Query("SELECT * FROM students ORDER BY name COLLATE NOCASE ASC")
    suspend fun getAll(): List<Student>

    /**
     * ABORT makes a duplicate id throw instead of replacing the existing student. The returned
     * Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(student: Student): Long

    /**
     * update and delete find their row by the id primary key; the other fields do not affect the
     * match.
     */
    @Update
    suspend fun update(student: Student)

    @Delete
    suspend fun delete(student: Student)

    @Query("DELETE FROM students")
    suspend fun clearAll()
}
