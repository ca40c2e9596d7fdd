/*
 * Holds the overlay's session values in a process-wide singleton. Each value lives in a private
 * MutableStateFlow and is exposed as a read-only StateFlow, so observers can collect changes but
 * only this object's functions can write. Some setters clamp their input: fps to 1..240, target
 * fps to 40..120, and play seconds to zero or more. resetSession returns the per-session values to
 * their starting state, and formatPlayTime renders a seconds count as h:mm:ss.
 */
package com.bridanor.app.overlay

import com.bridanor.app.data.BoostProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object OverlayState {
    private val _fps = MutableStateFlow(60)
    val fps: StateFlow<Int> = _fps.asStateFlow()

    private val _temperature = MutableStateFlow(36.0f)
    val temperature: StateFlow<Float> = _temperature.asStateFlow()

    private val _playSeconds = MutableStateFlow(0)
    val playSeconds: StateFlow<Int> = _playSeconds.asStateFlow()

    private val _targetFps = MutableStateFlow(90)
    val targetFps: StateFlow<Int> = _targetFps.asStateFlow()

    private val _muted = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = _muted.asStateFlow()

    private val _panelOpen = MutableStateFlow(true)
    val panelOpen: StateFlow<Boolean> = _panelOpen.asStateFlow()

    private val _expanded = MutableStateFlow(false)
    val expanded: StateFlow<Boolean> = _expanded.asStateFlow()

    private val _gameLabel = MutableStateFlow("GAME TURBO")
    val gameLabel: StateFlow<String> = _gameLabel.asStateFlow()

    private val _packageName = MutableStateFlow("")
    val packageName: StateFlow<String> = _packageName.asStateFlow()

    private val _ramFreed = MutableStateFlow(0)
    val ramFreed: StateFlow<Int> = _ramFreed.asStateFlow()

    private val _profile = MutableStateFlow(BoostProfile.PERFORMANCE)
    val profile: StateFlow<BoostProfile> = _profile.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    fun setFps(value: Int) {
        // Out-of-range input is clamped, not rejected: 300 is stored as 240, and 0 is stored as 1.
        _fps.value = value.coerceIn(1, 240)
    }

    fun setTemperature(value: Float) {
        _temperature.value = value
    }

    fun setPlaySeconds(value: Int) {
        _playSeconds.value = value.coerceAtLeast(0)
    }

    fun incrementPlay() {
        // Unlike setPlaySeconds, this adds one to the current value directly, with no clamp.
        _playSeconds.value = _playSeconds.value + 1
    }

    fun setTargetFps(value: Int) {
        // Clamps the input to 40..120, so 30 is stored as 40 and 144 as 120.
        _targetFps.value = value.coerceIn(40, 120)
    }

    fun setMuted(value: Boolean) {
        _muted.value = value
    }

    fun toggleMute() {
        _muted.value = !_muted.value
    }

    fun setPanelOpen(value: Boolean) {
        _panelOpen.value = value
    }

    fun togglePanel() {
        _panelOpen.value = !_panelOpen.value
    }

    fun setExpanded(value: Boolean) {
        _expanded.value = value
    }

    fun toggleExpanded() {
        _expanded.value = !_expanded.value
    }

    /**
     * The two flows are written one after the other, so a collector watching both can briefly see
     * the new label paired with the old package.
     */
    fun setGame(label: String, pkg: String) {
        _gameLabel.value = label
        _packageName.value = pkg
    }

    fun setRamFreed(mb: Int) {
        _ramFreed.value = mb
    }

    fun setProfile(profile: BoostProfile) {
        _profile.value = profile
    }

    fun setRunning(value: Boolean) {
        _running.value = value
    }

    fun resetSession() {
        _playSeconds.value = 0
        // This skips setFps. Because the target is already within 40..120, the result still lies
        // inside setFps's 1..240 range.
        _fps.value = _targetFps.value
        _panelOpen.value = true
        _expanded.value = false
    }

    /**
     * The default is read at call time. For example, 3725 gives h=1, m=125/60=2 and s=5, which
     * formats as "1:02:05". Hours are neither padded nor capped.
     */
    fun formatPlayTime(total: Int = _playSeconds.value): String {
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return "%d:%02d:%02d".format(h, m, s)
    }
}
