/*
 * Gives the app one access point over student, attendance and schedule storage: Flow properties
 * stream whole tables, suspend getters read snapshots and suspend writers change data. Attendance
 * and schedule rows refer to students by name, so student renames and deletes are carried into the
 * other DAOs after the student DAO call.
 */
package com.bridanor.app.data

import kotlinx.coroutines.flow.Flow

/**
 * Repository yang membungkus DAO siswa, absensi, dan jadwal.
 */
class PiketRepository(
    private val studentDao: StudentDao,
    private val attendanceDao: AttendanceDao,
    private val scheduleDao: ScheduleDao
) {
    /**
     * Built once at construction, so all callers share these Flow instances.
     */
    val students: Flow<List<Student>> = studentDao.observeAll()
    val allAttendance: Flow<List<Attendance>> = attendanceDao.observeAll()
    val schedule: Flow<List<ScheduleMember>> = scheduleDao.observeAll()

    /**
     * Streams one date's records on every change, while getAttendanceOnce reads them a single
     * time.
     */
    fun observeAttendance(dateEpochDay: Long): Flow<List<Attendance>> =
        attendanceDao.observeByDate(dateEpochDay)

    suspend fun getAttendanceOnce(dateEpochDay: Long): List<Attendance> =
        attendanceDao.getByDate(dateEpochDay)

    suspend fun getStudentsOnce(): List<Student> = studentDao.getAll()

    suspend fun getScheduleForDay(day: Int): List<ScheduleMember> = scheduleDao.getForDay(day)

    // ---- Siswa ----
    suspend fun addStudent(name: String) {
        studentDao.insert(Student(name = name))
    }

    /**
     * The old name is taken from student, so pass the stored row; history and schedule rows are
     * rewritten to newName after the student row.
     */
    suspend fun renameStudent(student: Student, newName: String) {
        studentDao.update(student.copy(name = newName))
        attendanceDao.renameName(student.name, newName)
        scheduleDao.renameMember(student.name, newName)
    }

    suspend fun deleteStudent(student: Student) {
        // Attendance rows stay in place, so history keeps the removed name.
        studentDao.delete(student)
        scheduleDao.removeByName(student.name)
    }

    suspend fun clearStudents() {
        // Schedule rows only point at names, so they go too; attendance history stays.
        studentDao.clearAll()
        scheduleDao.clearAll()
    }

    // ---- Absensi ----
    suspend fun upsertAttendance(records: List<Attendance>) = attendanceDao.upsertAll(records)
    suspend fun setStatus(dateEpochDay: Long, name: String, isPiket: Boolean) =
        attendanceDao.upsert(Attendance(dateEpochDay, name, isPiket))

    suspend fun deleteAttendance(dateEpochDay: Long, name: String) =
        attendanceDao.delete(dateEpochDay, name)

    /** Hapus SEMUA catatan absensi di satu tanggal. */
    suspend fun deleteAttendanceDate(dateEpochDay: Long) = attendanceDao.deleteDate(dateEpochDay)

    /** Ganti nama di catatan absensi (riwayat) + jadwal. */
    suspend fun renameAttendanceName(oldName: String, newName: String) {
        attendanceDao.renameName(oldName, newName)
        scheduleDao.renameMember(oldName, newName)
    }

    /** Set status semua catatan absensi di satu tanggal sekaligus. */
    suspend fun markDateAll(dateEpochDay: Long, isPiket: Boolean) {
        // One timestamp for every row changed in this call.
        val now = System.currentTimeMillis()
        // Only records already stored for the date change; a date with none upserts an empty list.
        val updated = attendanceDao.getByDate(dateEpochDay).map {
            it.copy(isPiket = isPiket, updatedAt = now)
        }
        attendanceDao.upsertAll(updated)
    }

    suspend fun clearAttendance() = attendanceDao.clearAll()

    // ---- Jadwal ----
    suspend fun setScheduleMember(day: Int, name: String, checked: Boolean) {
        if (checked) scheduleDao.upsert(ScheduleMember(day, name))
        else scheduleDao.remove(day, name)
    }

    suspend fun clearScheduleDay(day: Int) = scheduleDao.clearDay(day)
    suspend fun clearSchedule() = scheduleDao.clearAll()
}
