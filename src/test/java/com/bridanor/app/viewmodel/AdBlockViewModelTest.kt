/*
 * Tests AdBlockViewModel's category toggles and its custom block and whitelist domains against a
 * DataStore cleared before each test. The view model's coroutines run on Main, so each wait runs
 * uiState.first on another thread through runOffMain while the main looper turns. tearDown cancels
 * the view model's scope and waits for its job to finish before the next test touches the store.
 */
package com.bridanor.app.viewmodel

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.BlockCategory
import com.bridanor.app.data.dataStore
import com.bridanor.app.turbo.awaitUntil
import com.bridanor.app.turbo.runOffMain
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdBlockViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: AdBlockViewModel

    @Before
    fun setUp() {
        // The store is shared across tests, so earlier categories and domains would otherwise
        // carry over.
        runBlocking { app.dataStore.edit { it.clear() } }
        vm = AdBlockViewModel(app)
    }

    @After
    fun tearDown() {
        // its coroutines end on Main before the next test's store: a write cut off on the way would leave it stuck
        vm.viewModelScope.cancel()
        // Turns the main looper until the cancelled job completes.
        awaitUntil(10_000) { vm.viewModelScope.coroutineContext.job.isCompleted }
    }

    /**
     * Returns the first state that satisfies ok within 10 s, else fails with the last state seen.
     */
    private fun awaitState(ok: (AdBlockUiState) -> Boolean) =
        runOffMain { withTimeoutOrNull(10_000) { vm.uiState.first(ok) } ?: error("state not reached: ${vm.uiState.value}") }

    @Test
    fun toggleCategoryTurnsItOffAndOn() {
        // Also waits for a non-zero count, so the total compared at 347 is taken after loading.
        val on = awaitState { it.categoryStates[BlockCategory.TRACKERS] == true && it.totalDomainsBlocked > 0 }
        vm.toggleCategory(BlockCategory.TRACKERS)
        val off = awaitState { it.categoryStates[BlockCategory.TRACKERS] == false }
        // Turning TRACKERS off must lower the total of blocked domains.
        assertTrue(off.totalDomainsBlocked < on.totalDomainsBlocked)
        vm.toggleCategory(BlockCategory.TRACKERS)
        awaitState { it.categoryStates[BlockCategory.TRACKERS] == true }
    }

    @Test
    fun customAndWhitelistDomainsAreStoredLowercaseTrimmedAndRemoved() {
        awaitState { it.totalDomainsBlocked > 0 } // loaded, as a screen would see it first
        // The spaces and mixed case are removed before storing, giving "ads.example.com".
        vm.addCustomDomain("  Ads.Example.COM ")
        awaitState { it.customBlockedDomains == setOf("ads.example.com") }
        vm.removeCustomDomain("ads.example.com")
        awaitState { it.customBlockedDomains.isEmpty() }

        // The leading space and capitals are removed, giving "good.example.com".
        vm.addWhitelistDomain(" Good.Example.com")
        awaitState { it.customWhitelistDomains == setOf("good.example.com") }
        vm.removeWhitelistDomain("good.example.com")
        awaitState { it.customWhitelistDomains.isEmpty() }
    }
}
