/*
 * Acts as the class-cash state holder for the UI. It exposes the repository's stored data, the
 * session id and the signed-in user as state flows that start at construction. Each UI action
 * becomes a copy-and-replace change to that data, run through repo.update. Checks that return a
 * result, such as login, changeMyPassword and createUser, read the current in-memory snapshot
 * right away. Their writes are launched in viewModelScope, so a caller gets its answer before the
 * change is stored. currentUser is recomputed whenever either the data or the session id emits.
 */
package com.bridanor.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bridanor.app.data.Announcement
import com.bridanor.app.data.AppData
import com.bridanor.app.data.Expense
import com.bridanor.app.data.Income
import com.bridanor.app.data.KasRepository
import com.bridanor.app.data.KasSettings
import com.bridanor.app.data.Payment
import com.bridanor.app.data.Student
import com.bridanor.app.data.UserAccount
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KasViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = KasRepository(app)

    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded

    /**
     * Until the repository's first emission this holds an empty AppData(). The onEach side effect
     * flips loaded to true, so the UI can tell that default apart from real, possibly empty,
     * stored data.
     */
    val appData: StateFlow<AppData> = repo.dataFlow
        .onEach { _loaded.value = true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppData())

    private val sessionId: StateFlow<String?> = repo.sessionFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null when no session is stored, or when the stored id matches no user, for example after
     * that account is deleted.
     */
    val currentUser: StateFlow<UserAccount?> =
        combine(appData, sessionId) { data, sid -> data.users.find { it.id == sid } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private fun newId(): String = UUID.randomUUID().toString()
    private fun now(): Long = System.currentTimeMillis()

    // ===== AUTH =====
    fun login(username: String, password: String): Boolean {
        // The username is trimmed and compared case-insensitively, and the password is checked
        // against the stored hash. This reads appData.value, so before loading finishes the user
        // list is empty and every login returns false.
        val user = appData.value.users.find {
            it.username.equals(username.trim(), ignoreCase = true) &&
                KasRepository.verify(password, it.passwordHash)
        } ?: return false
        // True is returned before the session is written, so currentUser updates only once
        // setSession completes and sessionFlow emits.
        viewModelScope.launch { repo.setSession(user.id) }
        return true
    }

    fun logout() {
        viewModelScope.launch { repo.setSession(null) }
    }

    /** Creates the admin account, fills in the class settings and signs the admin in. */
    fun setupAdmin(name: String, username: String, password: String, className: String, dues: Long) {
        val account = UserAccount(
            id = newId(),
            name = name.trim(),
            username = username.trim(),
            passwordHash = KasRepository.hash(password),
            role = "ADMIN",
            createdAt = now()
        )
        viewModelScope.launch {
            // The settings copy is positional, so className, name and dues fill KasSettings' first
            // three constructor parameters in their declared order. The session is set after the
            // update in the same coroutine, so it never points at an account that is not yet
            // stored.
            repo.update { it.copy(
                settings = it.settings.copy(className.trim(), name.trim(), dues),
                users = it.users + account
            ) }
            repo.setSession(account.id)
        }
    }

    /**
     * Returns a user-facing error message, or null on success. A null result means the checks
     * passed, not that the new hash is already saved.
     */
    fun changeMyPassword(old: String, new: String): String? {
        val me = currentUser.value ?: return "Sesi tidak valid"
        if (!KasRepository.verify(old, me.passwordHash)) return "Password lama salah"
        if (new.length < 4) return "Password baru minimal 4 karakter"
        viewModelScope.launch {
            repo.update { d ->
                d.copy(users = d.users.map {
                    if (it.id == me.id) it.copy(passwordHash = KasRepository.hash(new)) else it
                })
            }
        }
        return null
    }

    // ===== STUDENTS =====
    fun addStudent(name: String, nis: String, gender: String, phone: String) {
        // The Student constructor is positional, so the argument order must follow its declared
        // fields.
        val s = Student(newId(), name.trim(), nis.trim(), gender, phone.trim(), now())
        viewModelScope.launch { repo.update { it.copy(students = it.students + s) } }
    }

    fun updateStudent(student: Student) {
        viewModelScope.launch {
            // Replaces the whole record whose id matches. If no id matches, the list is unchanged.
            repo.update { d -> d.copy(students = d.students.map { if (it.id == student.id) student else it }) }
        }
    }

    fun deleteStudent(id: String) {
        viewModelScope.launch {
            // Deleting a student also drops all of that student's payments and unlinks any account
            // tied to them by setting studentId to null. The account itself is kept.
            repo.update { d ->
                d.copy(
                    students = d.students.filterNot { it.id == id },
                    payments = d.payments.filterNot { it.studentId == id },
                    users = d.users.map { if (it.studentId == id) it.copy(studentId = null) else it }
                )
            }
        }
    }

    // ===== PAYMENTS =====
    fun addPayment(studentId: String, amount: Long, method: String, note: String) {
        // The amount and method are stored as given. Only the note is trimmed.
        val p = Payment(newId(), studentId, amount, now(), method, note.trim())
        viewModelScope.launch { repo.update { it.copy(payments = it.payments + p) } }
    }

    fun deletePayment(id: String) {
        viewModelScope.launch { repo.update { d -> d.copy(payments = d.payments.filterNot { it.id == id }) } }
    }

    // ===== INCOME =====
    fun addIncome(title: String, amount: Long, category: String, note: String) {
        val i = Income(newId(), title.trim(), amount, now(), category, note.trim())
        viewModelScope.launch { repo.update { it.copy(incomes = it.incomes + i) } }
    }

    fun deleteIncome(id: String) {
        viewModelScope.launch { repo.update { d -> d.copy(incomes = d.incomes.filterNot { it.id == id }) } }
    }

    // ===== EXPENSE =====
    fun addExpense(title: String, amount: Long, category: String, note: String) {
        val e = Expense(newId(), title.trim(), amount, now(), category, note.trim())
        viewModelScope.launch { repo.update { it.copy(expenses = it.expenses + e) } }
    }

    fun deleteExpense(id: String) {
        viewModelScope.launch { repo.update { d -> d.copy(expenses = d.expenses.filterNot { it.id == id }) } }
    }

    // ===== ANNOUNCEMENTS =====
    fun addAnnouncement(title: String, message: String, pinned: Boolean, author: String) {
        val a = Announcement(newId(), title.trim(), message.trim(), now(), pinned, author)
        viewModelScope.launch { repo.update { it.copy(announcements = it.announcements + a) } }
    }

    fun togglePin(id: String) {
        viewModelScope.launch {
            // Flips pinned on the matching announcement only. Calling it twice restores the
            // original value.
            repo.update { d -> d.copy(announcements = d.announcements.map {
                if (it.id == id) it.copy(pinned = !it.pinned) else it
            }) }
        }
    }

    fun deleteAnnouncement(id: String) {
        viewModelScope.launch { repo.update { d -> d.copy(announcements = d.announcements.filterNot { it.id == id }) } }
    }

    // ===== USERS =====
    fun createUser(name: String, username: String, password: String, role: String, studentId: String?): String? {
        val uname = username.trim()
        if (name.isBlank()) return "Nama wajib diisi"
        if (uname.isBlank()) return "Username wajib diisi"
        if (password.length < 4) return "Password minimal 4 karakter"
        // The duplicate check is case-insensitive against the snapshot at call time, so "Budi" and
        // "budi" count as the same username.
        if (appData.value.users.any { it.username.equals(uname, ignoreCase = true) }) return "Username sudah digunakan"
        val u = UserAccount(newId(), name.trim(), uname, KasRepository.hash(password), role, studentId, now())
        viewModelScope.launch { repo.update { it.copy(users = it.users + u) } }
        return null
    }

    /**
     * Overwrites the hash of the matching account. An unknown id leaves all users unchanged.
     */
    fun resetUserPassword(id: String, newPassword: String) {
        viewModelScope.launch {
            repo.update { d -> d.copy(users = d.users.map {
                if (it.id == id) it.copy(passwordHash = KasRepository.hash(newPassword)) else it
            }) }
        }
    }

    /**
     * If the signed-in account is removed, the session id stays stored but currentUser becomes
     * null.
     */
    fun deleteUser(id: String) {
        viewModelScope.launch { repo.update { d -> d.copy(users = d.users.filterNot { it.id == id }) } }
    }

    // ===== SETTINGS =====
    fun updateSettings(settings: KasSettings) {
        // Replaces the settings object whole, so any field the caller did not carry over is lost.
        viewModelScope.launch { repo.update { it.copy(settings = settings) } }
    }
}
