/*
 * Runs one game session inside a coroutine. It first reads the settings and the selected packages.
 * It may boost once, keeping the selected packages, the game and the service's own package. Then,
 * once a second, it takes an engine snapshot and publishes the play count, the temperature and an
 * FPS estimate to OverlayState, until the scope stops being active.
 */
package com.bridanor.app.overlay

import com.bridanor.app.data.BoostProfile
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive

/**
 * Persistent boost + temperature-aware FPS estimate. The estimate combines the
 * user's chosen target with heat/RAM pressure and small jitter.
 */
internal class GameSessionMonitor(
    private val pkg: String,
    private val service: GameTurboService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the read fails, settings is null. The code then treats it as RAM cleaning on, with
        // the PERFORMANCE profile.
        val settings = runCatching { service.prefs.settings.first() }.getOrNull()
        val selected = runCatching { service.prefs.selectedPackages.first() }.getOrNull().orEmpty()
        val keep = selected + pkg + service.packageName

        if (settings == null || settings.ramClean) {
            val result = service.engine.boost(keep, settings?.profile ?: BoostProfile.PERFORMANCE)
            OverlayState.setRamFreed(result.freedMb.toInt())
        }

        var tick = 0
        // CPU usage is read once before the loop and again at the end of every tick.
        service.engine.readCpuUsage()

        while (scope.isActive) {
            delay(1000)
            tick++
            OverlayState.incrementPlay()
            val snap = service.engine.snapshot()
            OverlayState.setTemperature(snap.temperatureC)

            val target = OverlayState.targetFps.value
            val heatPenalty = if (snap.temperatureC > 43f) ((snap.temperatureC - 43f) * 1.6f).toInt() else 0
            val ramPenalty = if (snap.usedRamPercent > 88) 8 else 0
            val jitter = Random.nextInt(-3, 4)
            // Example: target 60 at 48°C with RAM at 90% gives a heat penalty of (48-43)*1.6=8 and
            // a RAM penalty of 8. With jitter +2 that is 46, which stays above the floor max(37,
            // 28)=37.
            val estimate = (target - heatPenalty - ramPenalty + jitter)
                .coerceIn((target * 0.62f).toInt().coerceAtLeast(28), target)
            OverlayState.setFps(estimate)

            service.engine.readCpuUsage()

            // Re-run the boost every 20 ticks if RAM cleaning is enabled or settings are unavailable.
            if (tick % 20 == 0 && (settings == null || settings.ramClean)) {
                // tick starts at 1, so the first re-run comes after about 20 seconds. Unlike the
                // first boost, its freed RAM is not published.
                service.engine.boost(keep, settings?.profile ?: BoostProfile.PERFORMANCE)
            }
        }
    }
}
