/*
 * Gathers installed apps, device snapshots, saved preferences and overlay readings into StateFlows
 * for the UI. Loaded apps, the filter, the query and the selected package IDs all live in the
 * single library state. The persisted selection is copied into that state by a collector started
 * in init. A background loop replaces the device snapshot every 2.5 seconds. boostNow reads the
 * current selection and profile, runs the engine, then publishes the result, a new snapshot and a
 * one-shot message.
 */
package com.bridanor.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bridanor.app.data.AppCatalog
import com.bridanor.app.data.AppFilter
import com.bridanor.app.data.BoostProfile
import com.bridanor.app.data.BoostResult
import com.bridanor.app.data.DeviceSnapshot
import com.bridanor.app.data.InstalledApp
import com.bridanor.app.data.PerformanceEngine
import com.bridanor.app.data.TurboPreferences
import com.bridanor.app.data.TurboSettings
import com.bridanor.app.overlay.OverlayState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TurboViewModel(application: Application) : AndroidViewModel(application) {
    private val catalog = AppCatalog(application)
    private val engine = PerformanceEngine(application)
    private val prefs = TurboPreferences(application)

    private val _library = MutableStateFlow(LibraryUiState())
    val library: StateFlow<LibraryUiState> = _library.asStateFlow()

    /**
     * Taken once during construction so the flow holds a reading before the polling loop's first
     * pass.
     */
    private val _snapshot = MutableStateFlow(engine.snapshot())
    val snapshot: StateFlow<DeviceSnapshot> = _snapshot.asStateFlow()

    private val _boosting = MutableStateFlow(false)
    val boosting: StateFlow<Boolean> = _boosting.asStateFlow()

    private val _lastBoost = MutableStateFlow<BoostResult?>(null)
    val lastBoost: StateFlow<BoostResult?> = _lastBoost.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Collection of prefs stops 5 seconds after the last subscriber leaves. Until preferences
     * first emit, the value is a default TurboSettings(), and boostNow reads it through
     * settings.value.
     */
    val settings: StateFlow<TurboSettings> = prefs.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TurboSettings())

    val overlayRunning: StateFlow<Boolean> = OverlayState.running
    val liveFps: StateFlow<Int> = OverlayState.fps
    val liveTemp: StateFlow<Float> = OverlayState.temperature
    val playSeconds: StateFlow<Int> = OverlayState.playSeconds

    val dashboardApps: StateFlow<List<InstalledApp>> =
        combine(library, prefs.selectedPackages, SelectedLibraryApps())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch {
            // Copies the persisted selection into library state so boostNow can read it from
            // _library.value without suspending.
            prefs.selectedPackages.collect { ids ->
                _library.update { it.copy(selected = ids) }
            }
        }
        // Periodically refresh the device snapshot while the scope is alive
        viewModelScope.launch(Dispatchers.Default) {
            // The loop stops when viewModelScope is cancelled. It runs on Dispatchers.Default, so
            // snapshot work stays off the main thread.
            while (isActive) {
                _snapshot.value = engine.snapshot()
                delay(2_500)
            }
        }
        refreshApps()
    }

    fun refreshApps() {
        viewModelScope.launch(Dispatchers.Default) {
            // update applies its change atomically, so query or filter edits made while loading
            // are not overwritten.
            _library.update { it.copy(loading = true, error = null) }
            // runCatching catches any Throwable from loadInstalled, so a failure becomes an error
            // string instead of escaping the coroutine.
            runCatching {
                catalog.loadInstalled()
            }.onSuccess { apps ->
                _library.update {
                    it.copy(
                        loading = false,
                        apps = apps,
                        usageGranted = catalog.hasUsageAccess(),
                        error = if (apps.isEmpty()) "No launchable apps found" else null,
                    )
                }
            }.onFailure { error ->
                _library.update {
                    it.copy(loading = false, error = error.message ?: "Failed to load apps")
                }
            }
        }
    }

    fun setQuery(value: String) = _library.update { it.copy(query = value) }

    fun setFilter(filter: AppFilter) = _library.update { it.copy(filter = filter) }

    fun toggleSelected(packageName: String, selected: Boolean) {
        // Only persists the choice. library.selected changes later, when prefs.selectedPackages
        // emits to the collector in init.
        viewModelScope.launch { prefs.toggleApp(packageName, selected) }
    }

    fun updateSettings(transform: (TurboSettings) -> TurboSettings) {
        viewModelScope.launch { prefs.updateSettings(transform) }
    }

    fun setTargetFps(fps: Int) {
        viewModelScope.launch {
            // Runs in one coroutine, so the overlay receives the new target only after the
            // preference write returns.
            prefs.setTargetFps(fps)
            OverlayState.setTargetFps(fps)
        }
    }

    fun setProfile(profile: BoostProfile) {
        updateSettings { it.copy(profile = profile) }
        // This call runs immediately, while the settings write runs in a launched coroutine, so
        // the overlay can change before the profile is saved.
        OverlayState.setProfile(profile)
    }

    fun boostNow() {
        // Skips the call while a boost is running. viewModelScope uses Dispatchers.Main.immediate,
        // so a main-thread call sets the flag before returning.
        if (_boosting.value) return
        viewModelScope.launch {
            _boosting.value = true
            val selected = _library.value.selected
            val profile = settings.value.profile
            val result = engine.boost(selected, profile)
            _lastBoost.value = result
            OverlayState.setRamFreed(result.freedMb.toInt())
            _snapshot.value = engine.snapshot()
            _message.value = "Freed ${result.freedMb} MB • cleared ${result.killedProcesses} tasks"
            _boosting.value = false
        }
    }

    /**
     * The message is one-shot: the UI clears it here after showing it, so it is not shown again.
     */
    fun consumeMessage() {
        _message.value = null
    }

    fun launchIntent(packageName: String) = catalog.launchIntent(packageName)
}
