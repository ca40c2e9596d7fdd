/*
 * Holds the Room queries for the weekday duty schedule, where each row pairs a weekday with a
 * student name. The repository calls renameMember and removeByName to keep these names in step
 * with the students.
 */
package com.bridanor.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScheduleDao {

    @Query("SELECT * FROM piket_schedule ORDER BY weekday, studentName")
    fun observeAll(): Flow<List<ScheduleMember>>

    /** Anggota jadwal untuk satu hari. */
    @Query("SELECT * FROM piket_schedule WHERE weekday = :day ORDER BY studentName")
    suspend fun getForDay(day: Int): List<ScheduleMember>

    /**
     * On a key conflict, REPLACE overwrites the row instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(member: ScheduleMember)

    /**
     * If no row matches, nothing is deleted and no error is raised.
     */
    @Query("DELETE FROM piket_schedule WHERE weekday = :day AND studentName = :name")
    suspend fun remove(day: Int, name: String)

    @Query("DELETE FROM piket_schedule WHERE weekday = :day")
    suspend fun clearDay(day: Int)

    @Query("DELETE FROM piket_schedule")
    suspend fun clearAll()

    /** Saat nama siswa diganti: ganti semua penunjukan jadwalnya dengan nama baru. */
    @Query("UPDATE piket_schedule SET studentName = :newName WHERE studentName = :oldName")
    suspend fun renameMember(oldName: String, newName: String)

    /** Saat siswa dihapus: buang semua penunjukan jadwalnya. */
    @Query("DELETE FROM piket_schedule WHERE studentName = :name")
    suspend fun removeByName(name: String)
}
