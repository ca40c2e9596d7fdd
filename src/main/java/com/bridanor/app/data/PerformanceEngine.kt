/*
 * Reads device state and tries to free memory. snapshot samples RAM from ActivityManager and
 * battery from the sticky battery broadcast. boost takes a snapshot, asks the system to kill
 * background packages outside a keep set, runs garbage collection, then snapshots again and
 * reports the difference. readCpuUsage keeps the previous /proc/stat totals in fields, so each
 * call measures the interval since the last call on the same instance.
 */
package com.bridanor.app.data

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Process
import android.view.WindowManager
import java.io.RandomAccessFile
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PerformanceEngine(context: Context) {

    /**
     * The application context is used rather than the caller's, so the engine holds no
     * shorter-lived context.
     */
    private val appContext = context.applicationContext
    private val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    fun snapshot(): DeviceSnapshot {
        val mem = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(mem)
        // Bytes become mebibytes by integer division, e.g. 3221225472 bytes becomes 3072.
        val total = mem.totalMem / 1048576
        val avail = mem.availMem / 1048576
        // Used share of total, truncated: total 4000 and avail 1500 give 62; a zero total yields 0
        // instead of dividing by zero.
        val usedPercent = if (total > 0) (((total - avail) * 100) / total).toInt().coerceIn(0, 100) else 0

        // A null receiver returns the last sticky battery intent without registering anything; the
        // result may be null.
        val batteryIntent = appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100
        // Level is scaled to a percent, e.g. 45 of 50 gives 90; a missing level or nonpositive
        // scale yields 0.
        val batteryPercent = if (level >= 0 && scale > 0) level * 100 / scale else 0
        // Battery temperature arrives in tenths of a degree Celsius and is divided by 10 below.
        val rawTemp = batteryIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery also counts as charging.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

        return DeviceSnapshot(
            availRamMb = avail,
            totalRamMb = total,
            usedRamPercent = usedPercent,
            batteryPercent = batteryPercent,
            temperatureC = rawTemp / 10f,
            charging = charging,
            refreshRateHz = currentRefreshHz(),
            cpuCores = Runtime.getRuntime().availableProcessors(),
            apiLevel = Build.VERSION.SDK_INT,
            model = "${Build.MANUFACTURER} ${Build.MODEL}"
        )
    }

    /**
     * Runs on the Default dispatcher; freed memory is the rise in available RAM between the two
     * snapshots, floored at 0.
     */
    suspend fun boost(keepPackages: Set<String>, profile: BoostProfile): BoostResult = withContext(Dispatchers.Default) {
        val started = System.currentTimeMillis()
        val before = snapshot()
        var killed = 0

        // The caller's own package, the passed packages and the fixed system set are never
        // targeted.
        val keep = keepPackages + appContext.packageName + SYSTEM_KEEP
        val running = activityManager.runningAppProcesses.orEmpty()
        for (process in running) {
            // Text after a colon is dropped, so a process named pkg:service maps to pkg.
            val pkg = process.processName.substringBefore(':')
            if (pkg in keep) continue
            if (process.uid == Process.SYSTEM_UID) continue
            // Processes with importance above FOREGROUND but at most VISIBLE are killed only under
            // ULTRA; less important ones under any profile.
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val aggressive = process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ||
                        profile == BoostProfile.ULTRA
                if (aggressive) {
                    try {
                        activityManager.killBackgroundProcesses(pkg)
                        // Counts requests that did not throw, not confirmed deaths; a package with
                        // several processes is counted once per process.
                        killed++
                    } catch (_: Exception) {
                    }
                }
            }
        }

        // ULTRA repeats the collection and finalization pass three times, other profiles once; it
        // acts on this app's own heap.
        repeat(if (profile == BoostProfile.ULTRA) 3 else 1) {
            Runtime.getRuntime().gc()
            Runtime.getRuntime().runFinalization()
        }

        val after = snapshot()
        val freedReal = (after.availRamMb - before.availRamMb).coerceAtLeast(0)
        BoostResult(
            freedMb = freedReal,
            killedProcesses = killed,
            durationMs = System.currentTimeMillis() - started,
            temperatureAfterC = after.temperatureC,
            memoryPercentAfter = after.usedRamPercent
        )
    }

    /**
     * Cumulative /proc/stat counters from the previous readCpuUsage call; zero before the first
     * call.
     */
    private var lastCpuTotal = 0L
    private var lastCpuIdle = 0L

    /** CPU load in percent since the previous reading (the first one: since boot). */
    fun readCpuUsage(): Int {
        // Any read or parse failure, including a zero interval that makes the division throw,
        // returns 0.
        return try {
            val reader = RandomAccessFile("/proc/stat", "r")
            val line = reader.readLine()
            reader.close()
            // Splits the aggregate cpu line and drops its label; index 3 is the idle column.
            val values = Regex("\\s+").split(line!!).drop(1).mapNotNull { it.toLongOrNull() }
            if (values.size < 4) return 0
            // E.g. stored total 1000 and idle 800, now 1200 and 900: (200 - 100) * 100 / 200 gives
            // 50.
            val idle = values[3] - lastCpuIdle
            val total = values.sum() - lastCpuTotal
            // Counters are stored before the percent is computed, so the next call measures from
            // this moment.
            lastCpuIdle = values[3]
            lastCpuTotal = values.sum()
            (((total - idle) * 100) / total).toInt().coerceIn(0, 100)
        } catch (_: Exception) {
            0
        }
    }

    fun currentRefreshHz(): Int {
        return try {
            val rate = appContext.getSystemService(Context.WINDOW_SERVICE)
                .let { it as WindowManager }
                .defaultDisplay
                .let { display -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display.mode.refreshRate else display.refreshRate }
            // Rounds, then floors at 60, so 59.94 reports 60 and 144.0 reports 144; failures also
            // give 60.
            rate.roundToInt().coerceAtLeast(60)
        } catch (_: Exception) {
            60
        }
    }

    fun supportedRefreshRates(): List<Int> {
        return try {
            val display = (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // Rates of every display mode, rounded, deduplicated and ascending; on failure a fixed
            // 60, 90, 120 list is returned.
            display.supportedModes.map { it.refreshRate.roundToInt() }.distinct().sorted()
        } catch (_: Exception) {
            listOf(60, 90, 120)
        }
    }

    companion object {
        /**
         * Spared by boost regardless of the keep set passed in, matched exactly against the
         * process name before any colon.
         */
        private val SYSTEM_KEEP = setOf(
            "android",
            "com.android.systemui",
            "com.android.phone",
            "com.android.launcher",
            "com.google.android.gms",
            "com.google.android.inputmethod.latin"
        )
    }
}
