package com.bridanor.app.viewmodel

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.BlockCategory
import com.bridanor.app.data.dataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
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

    @Before
    fun setUp() {
        Dispatchers.setMain(Dispatchers.Default)
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun awaitState(vm: AdBlockViewModel, ok: (AdBlockUiState) -> Boolean) =
        runBlocking { withTimeoutOrNull(10_000) { vm.uiState.first(ok) } ?: error("state not reached: ${vm.uiState.value}") }

    @Test
    fun toggleCategoryTurnsItOffAndOn() {
        val vm = AdBlockViewModel(app)
        val on = awaitState(vm) { it.categoryStates[BlockCategory.TRACKERS] == true && it.totalDomainsBlocked > 0 }
        vm.toggleCategory(BlockCategory.TRACKERS)
        val off = awaitState(vm) { it.categoryStates[BlockCategory.TRACKERS] == false }
        assertTrue(off.totalDomainsBlocked < on.totalDomainsBlocked)
        vm.toggleCategory(BlockCategory.TRACKERS)
        awaitState(vm) { it.categoryStates[BlockCategory.TRACKERS] == true }
    }

    @Test
    fun customAndWhitelistDomainsAreStoredLowercaseTrimmedAndRemoved() {
        val vm = AdBlockViewModel(app)
        awaitState(vm) { it.totalDomainsBlocked > 0 } // loaded, as a screen would see it first
        vm.addCustomDomain("  Ads.Example.COM ")
        awaitState(vm) { it.customBlockedDomains == setOf("ads.example.com") }
        vm.removeCustomDomain("ads.example.com")
        awaitState(vm) { it.customBlockedDomains.isEmpty() }

        vm.addWhitelistDomain(" Good.Example.com")
        awaitState(vm) { it.customWhitelistDomains == setOf("good.example.com") }
        vm.removeWhitelistDomain("good.example.com")
        awaitState(vm) { it.customWhitelistDomains.isEmpty() }
    }
}
