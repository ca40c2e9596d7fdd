/*
 * Holds the radio screen's state. Persisted settings from the settings manager are exposed as
 * eagerly started state flows with fixed defaults, while the station list, current station, play
 * flag, search text and sleep-timer countdown live in private mutable flows published read-only.
 * On creation it starts a streak update and loads stations; the load reuses search so the visible
 * Success list matches the current query. Setting changes go to the settings manager in
 * coroutines, so the exposed setting flows change only when the manager emits.
 */
package com.bridanor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bridanor.app.AgonApplication
import com.bridanor.app.data.SettingsManager
import com.bridanor.app.data.model.Radio
import com.bridanor.app.data.repository.RadioRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RadioViewModel : ViewModel() {
    private val repository = RadioRepository()
    private val settingsManager = AgonApplication.settingsManager

    /**
     * Eagerly starts collecting on creation, but until the first emission arrives, value still
     * holds the default given here.
     */
    val language = settingsManager.languageFlow.stateIn(viewModelScope, SharingStarted.Eagerly, "ar")
    val favorites = settingsManager.favoritesFlow.stateIn(viewModelScope, SharingStarted.Eagerly, setOf())
    val streak = settingsManager.streakFlow.stateIn(viewModelScope, SharingStarted.Eagerly, 1)
    val textSize = settingsManager.textSizeFlow.stateIn(viewModelScope, SharingStarted.Eagerly, "Normal")
    val notificationsEnabled = settingsManager.notificationsFlow.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    val audioQuality = settingsManager.audioQualityFlow.stateIn(viewModelScope, SharingStarted.Eagerly, "High")

    private val _uiState = MutableStateFlow<RadioUiState>(RadioUiState.Loading)
    val uiState = _uiState.asStateFlow()

    private val _allRadios = MutableStateFlow<List<Radio>>(emptyList())
    val allRadios = _allRadios.asStateFlow()

    private val _currentRadio = MutableStateFlow<Radio?>(null)
    val currentRadio = _currentRadio.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying = _isPlaying.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    private val _sleepTimerRemaining = MutableStateFlow<Int?>(null) // minutes
    val sleepTimerRemaining = _sleepTimerRemaining.asStateFlow()
    private var timerJob: Job? = null

    init {
        // Runs in its own coroutine and is not awaited, so the station load below starts without
        // waiting for the streak update.
        viewModelScope.launch { settingsManager.updateStreak() }
        loadRadios()
    }

    private fun loadRadios() {
        viewModelScope.launch {
            _uiState.value = RadioUiState.Loading
            try {
                // Featured stations are fetched first and placed before regular ones. If either
                // call throws, allRadios keeps its previous value and the state becomes Error.
                val featured = repository.getFeaturedRadios()
                val regular = repository.getRadios()
                val combined = featured + regular
                _allRadios.value = combined
                search(_searchQuery.value) // a query typed during the load filters the loaded list
                
                // A station is picked only when none is selected, so a station chosen through
                // playRadio during the load is kept. isPlaying stays false, so nothing starts
                // playing on its own.
                if (combined.isNotEmpty() && _currentRadio.value == null) {
                    _currentRadio.value = combined.first()
                }
            } catch (e: Exception) {
                _uiState.value = RadioUiState.Error(e.message ?: "Unknown error")
            }
        }
    }

    fun playRadio(radio: Radio) { _currentRadio.value = radio; _isPlaying.value = true }
    fun togglePlayPause() { _isPlaying.value = !_isPlaying.value }

    fun search(query: String) {
        _searchQuery.value = query
        if (query.isEmpty()) {
            _uiState.value = RadioUiState.Success(_allRadios.value)
        } else {
            // Always filters the full loaded list with a case-insensitive substring match on the
            // name, so "fm" matches "Radio FM". Either branch replaces an Error state with
            // Success.
            val filtered = _allRadios.value.filter { it.name.contains(query, ignoreCase = true) }
            _uiState.value = RadioUiState.Success(filtered)
        }
    }

    fun toggleFavorite(radioId: Int) { viewModelScope.launch { settingsManager.toggleFavorite(radioId.toString()) } }
    fun setLanguage(lang: String) { viewModelScope.launch { settingsManager.setLanguage(lang) } }
    fun setTextSize(size: String) { viewModelScope.launch { settingsManager.setTextSize(size) } }
    /**
     * Inverts the cached value, which is still the default true if the stored setting has not yet
     * been emitted.
     */
    fun toggleNotifications() { viewModelScope.launch { settingsManager.setNotifications(!notificationsEnabled.value) } }
    fun setAudioQuality(quality: String) { viewModelScope.launch { settingsManager.setAudioQuality(quality) } }

    fun startSleepTimer(minutes: Int) {
        // Cancelling first keeps a single countdown running. Zero or a negative value clears the
        // timer and works as a cancel.
        timerJob?.cancel()
        if (minutes <= 0) { _sleepTimerRemaining.value = null; return }
        _sleepTimerRemaining.value = minutes
        timerJob = viewModelScope.launch {
            var remaining = minutes
            while (remaining > 0) {
                // Each step waits one minute. With minutes = 2 the value goes 2, then 1 after 60
                // s, then 0 after 120 s, then null.
                delay(60000)
                remaining--
                _sleepTimerRemaining.value = remaining
            }
            // إيقاف الراديو تلقائياً عند انتهاء المؤقت
            _sleepTimerRemaining.value = null
            // This only pauses playback and never starts it when the timer expires.
            if (_isPlaying.value) {
                togglePlayPause()
            }
        }
    }
}
