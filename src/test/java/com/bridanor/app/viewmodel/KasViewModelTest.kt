/*
 * Tests KasViewModel and the AppData that KasRepository persists. It covers admin setup, login and
 * password change, user creation checks, payments and their status, deleting a student, balance
 * and monthly stats, and reload in a new repository. setUp clears the session and writes settings
 * with period "Tes", then waits until the view model's appData shows that period. Every flow wait
 * uses the await extension, which runs first on another thread so Main keeps turning for the view
 * model's collectors. tearDown cancels the scope and waits for it to finish.
 */
package com.bridanor.app.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.AppData
import com.bridanor.app.data.Expense
import com.bridanor.app.data.Income
import com.bridanor.app.data.KasRepository
import com.bridanor.app.data.KasSettings
import com.bridanor.app.data.PayStatus
import com.bridanor.app.data.Payment
import com.bridanor.app.data.Student
import com.bridanor.app.data.balance
import com.bridanor.app.data.monthlyStats
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalPaid
import java.util.Calendar
import com.bridanor.app.turbo.awaitUntil
import com.bridanor.app.turbo.runOffMain
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The kas part is not reachable from the program: its view model and store are tested directly. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KasViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: KasViewModel

    /**
     * withTimeout throws after 10 s, so an unmet predicate fails the test instead of hanging.
     */
    private fun <T> Flow<T>.await(pred: (T) -> Boolean): T = runOffMain { withTimeout(10_000) { first(pred) } }

    @Before
    fun setUp() {
        val repo = KasRepository(app)
        // a fresh store whose period the view model must read back: then its collector has read the
        // store before a test writes to it
        runBlocking { withTimeout(10_000) { repo.setSession(null); repo.update { AppData(KasSettings(period = "Tes")) } } }
        vm = KasViewModel(app)
        vm.appData.await { it.settings.period == "Tes" }
    }

    @After
    fun tearDown() {
        // stops its collectors before the next test's store; the wait lets a write that the cancel cuts off
        // end on Main, else it leaves the shared store stuck for the next test
        vm.viewModelScope.cancel()
        awaitUntil(10_000) { vm.viewModelScope.coroutineContext.job.isCompleted }
    }

    @Test
    fun setupAdminThenLoginChecksThePassword() {
        // The settings check below expects "Bu Sari" without spaces and keeps the period "Tes"
        // written in setUp.
        vm.setupAdmin(" Bu Sari ", "sari", "rahasia", "XII IPA 1", 20_000)
        val admin = vm.currentUser.await { it != null }!!
        assertEquals("ADMIN", admin.role)
        assertEquals(KasSettings("XII IPA 1", "Bu Sari", 20_000, "Tes"), vm.appData.value.settings)

        // A wrong password and an unknown username both fail; " SARI " then succeeds, so usernames
        // are trimmed and compared without case.
        assertFalse(vm.login("sari", "salah"))
        assertFalse(vm.login("budi", "rahasia"))
        assertTrue(vm.login(" SARI ", "rahasia"))
        // Returns a message on a wrong old password and null on success.
        assertEquals("Password lama salah", vm.changeMyPassword("salah", "baru123"))
        assertNull(vm.changeMyPassword("rahasia", "baru123"))

        // passwords are salted: the same password is stored under another hash
        assertNull(vm.createUser("Budi", "budi", "baru123", "USER", null))
        // Waits for both users and for the admin hash to differ from the one captured at 435,
        // since the password change rewrote it; users are destructured in stored order.
        val (sari, budi) = vm.appData.await { it.users.size == 2 && it.users[0].passwordHash != admin.passwordHash }.users
        assertNotEquals(sari.passwordHash, budi.passwordHash)
        assertTrue(vm.login("budi", "baru123"))
        // an account stored earlier holds the plain SHA-256 of its password, here "1234"
        val old = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4"
        // A second repository over the same store overwrites every user's hash with the unsalted
        // value.
        runOffMain { KasRepository(app).update { it.copy(users = it.users.map { u -> u.copy(passwordHash = old) }) } }
        vm.appData.await { it.users.all { u -> u.passwordHash == old } }
        // Login still accepts an account stored in that unsalted form.
        assertTrue(vm.login("sari", "1234"))
    }

    @Test
    fun createUserRefusesBadInput() {
        // Each bad field returns its own message and adds no user; a valid call returns null.
        assertEquals("Nama wajib diisi", vm.createUser(" ", "budi", "1234", "USER", null))
        assertEquals("Username wajib diisi", vm.createUser("Budi", " ", "1234", "USER", null))
        assertEquals("Password minimal 4 karakter", vm.createUser("Budi", "budi", "123", "USER", null))
        assertNull(vm.createUser("Budi", "budi", "1234", "USER", null))
        vm.appData.await { it.users.size == 1 }
        // " BUDI " clashes with the stored "budi", so the duplicate check trims and ignores case.
        assertEquals("Username sudah digunakan", vm.createUser("Budi Lain", " BUDI ", "abcd", "USER", null))
        assertTrue(vm.login("budi", "1234"))
    }

    @Test
    fun paymentsSetTheStatusAndDeleteStudentCleansUp() {
        // Dues of 10 000 are the amount each status is measured against.
        vm.updateSettings(KasSettings(duesAmount = 10_000))
        vm.addStudent("Andi", "01", "L", "")
        vm.addStudent("Bela", "02", "P", "")
        val (andi, bela) = vm.appData.await { it.students.size == 2 }.students
        assertEquals(PayStatus.BELUM, statusOf(vm.appData.value, andi.id))

        // 4 000 of 10 000 gives SEBAGIAN; adding 6 000 reaches 10 000 and LUNAS; Bela's 5 000
        // stays SEBAGIAN.
        vm.addPayment(andi.id, 4_000, "Tunai", "")
        assertEquals(PayStatus.SEBAGIAN, statusOf(vm.appData.await { it.payments.size == 1 }, andi.id))
        vm.addPayment(andi.id, 6_000, "Transfer", "")
        vm.addPayment(bela.id, 5_000, "Tunai", "")
        val data = vm.appData.await { it.payments.size == 3 }
        assertEquals(10_000, totalPaid(data, andi.id))
        assertEquals(PayStatus.LUNAS, statusOf(data, andi.id))
        assertEquals(PayStatus.SEBAGIAN, statusOf(data, bela.id))

        // No dues set: any payment counts as paid
        val free = data.copy(settings = KasSettings(duesAmount = 0))
        // With dues 0, Bela's payment is enough for LUNAS, while an id with no payments stays
        // BELUM.
        assertEquals(PayStatus.LUNAS, statusOf(free, bela.id))
        assertEquals(PayStatus.BELUM, statusOf(free, "tanpa-bayar"))

        // Links a user to Andi; after the delete, Andi's payments are gone and the user remains
        // with studentId null.
        assertNull(vm.createUser("Andi", "andi", "1234", "USER", andi.id))
        vm.appData.await { it.users.size == 1 }
        vm.deleteStudent(andi.id)
        val after = vm.appData.await { it.students.size == 1 }
        assertEquals(listOf(bela.id), after.payments.map { it.studentId })
        assertNull(after.users.single().studentId)
    }

    @Test
    fun balanceAndMonthlyStats() {
        val now = System.currentTimeMillis()
        val twoMonthsAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -2) }.timeInMillis
        val data = AppData(
            students = listOf(Student("s1", "Andi")),
            payments = listOf(Payment("p1", "s1", 10_000, now), Payment("p2", "s1", 3_000, twoMonthsAgo)),
            incomes = listOf(Income("i1", "Donasi", 7_000, now)),
            expenses = listOf(Expense("e1", "Spidol", 4_000, now), Expense("e2", "Kertas", 1_000, twoMonthsAgo))
        )
        // Payments 10 000 + 3 000 plus income 7 000 minus expenses 4 000 + 1 000 gives 15 000.
        assertEquals(15_000, balance(data))
        // Three months, oldest first: two months ago has income 3 000 and expense 1 000, last
        // month nothing, and this month 10 000 + 7 000 = 17 000 income and 4 000 expense, so
        // payments count as income.
        val stats = monthlyStats(data, 3)
        assertEquals(listOf(3_000L, 0L, 17_000L), stats.map { it.income })
        assertEquals(listOf(1_000L, 0L, 4_000L), stats.map { it.expense })
    }

    @Test
    fun savedDataComeBackInANewRepository() {
        vm.setupAdmin("Bu Sari", "sari", "rahasia", "XII IPA 1", 20_000)
        vm.currentUser.await { it != null }
        vm.addAnnouncement("Rapat", "Jumat pukul 10", true, "Bu Sari")
        val saved = vm.appData.await { it.announcements.isNotEmpty() }

        val fresh = KasRepository(app)
        // A new repository reads back the same data and a session holding the admin's id.
        assertEquals(saved, fresh.dataFlow.await { true })
        assertEquals(saved.users.single().id, fresh.sessionFlow.await { it != null })
    }
}
