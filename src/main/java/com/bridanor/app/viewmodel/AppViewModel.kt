/*
 * Exposes repository and settings data to the UI as StateFlows and turns user actions into
 * coroutines on viewModelScope that call PiketRepository or SettingsRepository. On the read side,
 * raw flows for students, attendance and schedule are combined into statistics for two dates.
 * `today` is captured once at construction, so the today flows stay on that day even if the app
 * runs past midnight. `selectedDate` drives the second date's records through flatMapLatest. Most
 * write methods trim the input, reject a blank name through the callback, call the repository,
 * then report a message.
 */
package com.bridanor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bridanor.app.data.Attendance
import com.bridanor.app.data.PiketRepository
import com.bridanor.app.data.PiketStats
import com.bridanor.app.data.ScheduleMember
import com.bridanor.app.data.SettingsRepository
import com.bridanor.app.data.Student
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ViewModel utama — menggabungkan:
 *  - ringkasan hari ini (Dashboard)
 *  - rekap per tanggal manapun (Rekap)
 *  - manajemen siswa, jadwal, tema
 * ViewModel ini TIDAK menyentuh SQL: semuanya lewat [PiketRepository].
 */
class AppViewModel(
    private val repo: PiketRepository,
    private val settings: SettingsRepository,
    initialTheme: String = SettingsRepository.THEME_DARK,
) : ViewModel() {

    // ---------- Data dasar (Flow -> StateFlow) ----------

    val students: StateFlow<List<Student>?> =
        repo.students.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Null until the repository's first emission, which lets the UI tell "still loading" apart
     * from an empty list. With WhileSubscribed(5000), the upstream stays collected for 5000 ms
     * after the last collector leaves, so a short gap such as a configuration change does not
     * restart the query.
     */
    val allRecords: StateFlow<List<Attendance>?> =
        repo.allAttendance.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Uses the same null-while-loading convention and 5000 ms sharing window as the other
     * repository-backed state.
     */
    val schedule: StateFlow<List<ScheduleMember>?> =
        repo.schedule.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Peta nama (huruf kecil) -> jumlah absensi, yaitu hari tidak piket (dari riwayat seluruh hari). */
    val absenceCounts: StateFlow<Map<String, Int>> =
        AppViewModelAbsenceCountsFlow(allRecords)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // ---------- Ringkasan HARI INI ----------

    val today: LocalDate = LocalDate.now()

    /** Catatan piket untuk hari ini. */
    val todayRecords: StateFlow<List<Attendance>?> =
        repo.observeAttendance(today.toEpochDay())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Ringkasan hari ini dihitung dari daftar siswa + catatan hari ini. */
    val todayStats: StateFlow<PiketStats?> =
        combine(students, todayRecords) { list, recs ->
            repo.computeStats(list.orEmpty(), recs.orEmpty())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // ---------- Rekap untuk TANGGAL TERPILIH (bisa hari apapun) ----------

    val selectedDate = MutableStateFlow(LocalDate.now())

    /**
     * When `selectedDate` changes, flatMapLatest cancels the query for the previous day and starts
     * one for the new epoch day, so stale emissions from the old date never reach this state.
     */
    val selectedDateRecords: StateFlow<List<Attendance>?> =
        selectedDate.flatMapLatest { date ->
            repo.observeAttendance(date.toEpochDay())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Null inputs are passed as empty lists, so statistics are computed even before the students
     * or records have loaded. The value stays null only until both sources have emitted once.
     */
    val selectedDateStats: StateFlow<PiketStats?> =
        combine(students, selectedDateRecords) { list, recs ->
            repo.computeStats(list.orEmpty(), recs.orEmpty())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Pilih tanggal untuk direkap — bisa hari apa saja. */
    fun selectDate(date: LocalDate) { selectedDate.value = date }

    // ---------- Catatan harian ----------

    /** Pastikan semua siswa dicatat (default Piket=true) pada [date] jika belum ada. */
    fun ensureSeeded(date: LocalDate) {
        // The launch returns at once, so callers cannot await the seeding. Concurrent calls are
        // ordered by the mutex below.
        viewModelScope.launch {
            // Holding the lock across the check-and-mark and the repository writes keeps two quick
            // calls for the same date from both seeing no records and inserting twice.
            seedMutex.withLock {
                val epoch = date.toEpochDay()
                if (epoch in seededDates) return@withLock
                // The date is marked before the query. Any later call for it in this ViewModel's
                // lifetime returns at the check above, even if the date already had records.
                seededDates += epoch

                val existing = repo.getAttendanceOnce(epoch)
                // Seeding happens only when the day has no rows at all. If one record already
                // exists, the missing students are not added.
                if (existing.isEmpty()) {
                    val names = repo.getStudentsOnce().map { it.name }
                    if (names.isNotEmpty()) {
                        // Example: with students A and B and no rows for the date, this writes
                        // (epoch, A, true) and (epoch, B, true) in one upsert.
                        repo.upsertAttendance(names.map { Attendance(epoch, it, true) })
                    }
                }
            }
        }
    }

    fun setStatus(date: LocalDate, name: String, isPiket: Boolean) {
        viewModelScope.launch { repo.setStatus(date.toEpochDay(), name, isPiket) }
    }

    /**
     * Adds a name that may not be in the student list. Unlike `addStudent`, it always reports
     * success once the name is non-blank.
     */
    fun addAttendanceName(date: LocalDate, raw: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val name = raw.trim()
            if (name.isEmpty()) { onResult(false, "Nama tidak boleh kosong"); return@launch }
            repo.upsertAttendance(listOf(Attendance(date.toEpochDay(), name, true)))
            onResult(true, "Ditambahkan ke $name")
        }
    }

    fun deleteAttendance(date: LocalDate, name: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.deleteAttendance(date.toEpochDay(), name)
            onDone("Catatan $name dihapus")
        }
    }

    /**
     * The rename is not limited to one date. Only the old and new names go to the repository.
     */
    fun renameAttendanceName(oldName: String, raw: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val newName = raw.trim()
            if (newName.isEmpty()) { onResult(false, "Nama tidak boleh kosong"); return@launch }
            repo.renameAttendanceName(oldName, newName)
            onResult(true, "Diubah: $oldName → $newName")
        }
    }

    /** Tandai SEMUA siswa pada tanggal terpilih (untuk seluruh hari, bukan untuk filter nama). */
    fun markAllSelectedDate(isPiket: Boolean, onDone: (String) -> Unit) {
        viewModelScope.launch {
            // Reads `selectedDate` when the coroutine runs, not when the button was pressed.
            repo.markDateAll(selectedDate.value.toEpochDay(), isPiket)
            onDone(if (isPiket) "Semua siswa ditandai Piket" else "Semua siswa ditandai Tidak Piket")
        }
    }

    fun clearDate(date: LocalDate, onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.deleteAttendanceDate(date.toEpochDay())
            onDone("Catatan tanggal itu dihapus")
        }
    }

    // ---------- Siswa ----------

    fun addStudent(raw: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val name = raw.trim()
            if (name.isEmpty()) { onResult(false, "Nama tidak boleh kosong"); return@launch }
            // The repository's Boolean decides the message. False is reported as the name already
            // existing.
            val ok = repo.addStudent(name)
            onResult(ok, if (ok) "Ditambahkan ke $name" else "Sudah ada")
        }
    }

    fun renameStudent(student: Student, raw: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val newName = raw.trim()
            if (newName.isEmpty()) { onResult(false, "Nama tidak boleh kosong"); return@launch }
            // The old name comes from the Student object, so the repository is given the name the
            // UI last saw.
            repo.renameStudent(student.name, newName)
            onResult(true, "Diubah: ${student.name} → $newName")
        }
    }

    fun deleteStudent(student: Student, onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.deleteStudent(student)
            onDone("${student.name} dihapus dari Data Siswa")
        }
    }

    // ---------- Jadwal ----------

    fun toggleScheduleMember(day: Int, name: String, checked: Boolean) {
        // `checked` chooses between adding and removing the member for that day, as the
        // repository's setScheduleMember decides.
        viewModelScope.launch { repo.setScheduleMember(day, name, checked) }
    }

    /**
     * `dayLabel` is used only in the message text. The repository receives the numeric `day`.
     */
    fun addScheduleMember(day: Int, raw: String, dayLabel: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val name = raw.trim()
            if (name.isEmpty()) { onResult(false, "Nama tidak boleh kosong"); return@launch }
            repo.addScheduleMember(day, name)
            onResult(true, "Ditambahkan ke hari $dayLabel")
        }
    }

    fun clearScheduleDay(day: Int, dayLabel: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.clearScheduleDay(day)
            onDone("Jadwal hari $dayLabel dikosongkan")
        }
    }

    // ---------- Tema ----------

    val themeMode: StateFlow<String> =
        settings.themeMode.stateIn(viewModelScope, SharingStarted.Eagerly, initialTheme)

    /**
     * No local update is made here. The new mode reaches `themeMode` only when the settings flow
     * emits it.
     */
    fun setThemeMode(mode: String) {
        viewModelScope.launch { settings.setThemeMode(mode) }
    }

    // ---------- Reset data ----------

    fun clearAllAttendance(onDone: (String) -> Unit) {
        // Every reset method follows the same order: it awaits the repository call, then invokes
        // the callback, so the message never appears before the deletion finishes.
        viewModelScope.launch {
            repo.clearAttendance()
            onDone("Seluruh riwayat piket dihapus")
        }
    }

    fun clearAllStudents(onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.clearStudents()
            onDone("Semua data siswa dihapus")
        }
    }

    fun clearAllSchedule(onDone: (String) -> Unit) {
        viewModelScope.launch {
            repo.clearSchedule()
            onDone("Seluruh jadwal piket direset")
        }
    }

    // ---------- State internal ----------

    /** Tanggal yang sudah di-seed di sesi ini (mencegah duplikat insert). */
    private val seededDates = mutableSetOf<Long>()
    /**
     * Guards `seededDates`, a plain mutable set, and serialises every seeding run in
     * `ensureSeeded`.
     */
    private val seedMutex = Mutex()

    companion object {
        // Builds the ViewModel with the given dependencies. `initialTheme` becomes the first value
        // of `themeMode` until the settings flow emits. That flow is started eagerly, so it is
        // collected even while no screen observes it.
        fun factory(
            repo: PiketRepository,
            settings: SettingsRepository,
            initialTheme: String,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer { AppViewModel(repo, settings, initialTheme) }
        }
    }
}
