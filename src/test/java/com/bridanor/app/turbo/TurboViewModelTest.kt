/*
 * Tests TurboViewModel and PerformanceEngine on a Robolectric device filled with four installed
 * packages. It covers library listing and filtering, selection kept in TurboPreferences, target
 * FPS limits, a boost against canned processes and memory, and CPU usage between two readings.
 * Each test gets reset preferences and a view model built through AndroidViewModelFactory into its
 * own ViewModelStore. setUp waits until the library stops loading so tests read a filled list.
 * Assertions after asynchronous writes poll with awaitUntil, which turns the main looper.
 */
package com.bridanor.app.turbo

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Process
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.bridanor.app.data.AppFilter
import com.bridanor.app.data.BoostProfile
import com.bridanor.app.data.PerformanceEngine
import com.bridanor.app.data.TurboPreferences
import com.bridanor.app.overlay.OverlayState
import com.bridanor.app.viewmodel.TurboViewModel
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TurboViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Owns the view model; clearing it in tearDown ends the view model's scope so its coroutines
     * do not run into the next test.
     */
    private val store = ViewModelStore()
    private lateinit var vm: TurboViewModel

    @Before
    fun setUp() {
        resetTurboPrefs(app)
        installApp(app, GAME, "Racer Turbo", system = false)
        installApp(app, TOOL, "Notes", system = false)
        installApp(app, SYS, "Dialer", system = true)
        // Installed without a launcher activity; the first test expects it missing from apps, so
        // the library lists only launchable packages.
        installApp(app, HIDDEN, "Hidden Service", system = false, launchable = false)
        vm = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app))[TurboViewModel::class.java]
        // Library loading is asynchronous, so tests would otherwise read an empty list.
        awaitUntil { !vm.library.value.loading }
    }

    @After
    fun tearDown() = store.clear()

    /**
     * Limits the visible list to the four packages installed here, so any other package on the
     * device cannot change the compared lists.
     */
    private fun visible() = vm.library.value.visible.map { it.packageName }.filter { it in OURS }

    @Test
    fun libraryListsLaunchableAppsAndFiltersThem() {
        val state = vm.library.value
        val packages = state.apps.map { it.packageName }
        assertTrue(packages.containsAll(listOf(GAME, TOOL, SYS)))
        assertFalse(HIDDEN in packages)
        assertEquals("Racer Turbo", state.apps.first { it.packageName == GAME }.label)

        vm.setFilter(AppFilter.SYSTEM)
        // Only Dialer was installed with FLAG_SYSTEM, so the SYSTEM filter yields just SYS.
        assertEquals(listOf(SYS), visible())
        vm.setFilter(AppFilter.USER)
        assertEquals(setOf(GAME, TOOL), visible().toSet())
        // "  RACER " still matches the label "Racer Turbo", so the query is trimmed and compared
        // without case; the USER filter stays in force.
        vm.setQuery("  RACER ")
        assertEquals(listOf(GAME), visible())
        vm.setFilter(AppFilter.ALL)
        // "com.test.sys" matches SYS by its package name rather than its label "Dialer", so the
        // query also searches package names.
        vm.setQuery("com.test.sys")
        assertEquals(listOf(SYS), visible())

        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // Denies the usage-stats app op for this uid; refreshApps re-reads it asynchronously, so
        // usageGranted is polled until it turns false, then polled back to true after allowing it.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        vm.refreshApps()
        awaitUntil { !vm.library.value.usageGranted }
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        vm.refreshApps()
        awaitUntil { vm.library.value.usageGranted }
    }

    @Test
    fun selectingAnAppIsKeptInThePreferences() {
        val prefs = TurboPreferences(app)
        vm.toggleSelected(GAME, true)
        vm.toggleSelected(TOOL, true)
        // Toggles write through DataStore asynchronously, so the test waits for the state before
        // reading the preferences directly.
        awaitUntil { vm.library.value.selected == setOf(GAME, TOOL) }
        assertEquals(setOf(GAME, TOOL), runBlocking { prefs.selectedPackages.first() })
        assertEquals(setOf(GAME, TOOL), vm.library.value.selectedApps.map { it.packageName }.toSet())

        vm.toggleSelected(GAME, false)
        awaitUntil { vm.library.value.selected == setOf(TOOL) }
        assertEquals(setOf(TOOL), runBlocking { prefs.selectedPackages.first() })
    }

    @Test
    fun targetFpsStaysWithin40To120() {
        val prefs = TurboPreferences(app)
        // 150 is clamped down to 120 and 10 up to 40, both in OverlayState and in stored settings;
        // 75 lies inside the range and is kept.
        vm.setTargetFps(150)
        awaitUntil { OverlayState.targetFps.value == 120 }
        assertEquals(120, runBlocking { prefs.settings.first().targetFps })
        vm.setTargetFps(10)
        awaitUntil { OverlayState.targetFps.value == 40 }
        assertEquals(40, runBlocking { prefs.settings.first().targetFps })
        vm.setTargetFps(75)
        awaitUntil { runBlocking { prefs.settings.first().targetFps } == 75 }
    }

    @Test
    fun boostNowCleansBackgroundAppsAndReports() {
        val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // 1024 MB free of 4096 MB gives used = (4096 − 1024) / 4096 = 75 %, as asserted below.
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1024L * MB; totalMem = 4096L * MB })
        // Mixes cached, visible and foreground importance, a uid of 1000 and the selected game;
        // the default boost counts one of these as killed and ULTRA counts two.
        am.setProcesses(
            listOf(
                process("com.other.cached", 10050, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.other.visible", 10051, ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE),
                process("com.other.front:remote", 10052, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("com.other.system", 1000, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
                process(GAME, 10053, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED),
            )
        )
        // EXTRA_TEMPERATURE is in tenths of a degree: 412 becomes 41.2 °C in the snapshot.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 412))
        val snapshot = PerformanceEngine(app).snapshot()
        assertEquals(75, snapshot.usedRamPercent)
        assertEquals(1024L, snapshot.availRamMb)
        assertEquals(41.2f, snapshot.temperatureC, 0.01f)

        vm.toggleSelected(GAME, true)
        // Waits until the selection is in the library state so boostNow sees the game as selected.
        awaitUntil { GAME in vm.library.value.selected }
        vm.boostNow()
        // A set result with boosting false means the boost has finished.
        awaitUntil { vm.lastBoost.value != null && !vm.boosting.value }
        // Memory did not move, so nothing is reported freed
        val result = vm.lastBoost.value!!
        assertEquals(0L, result.freedMb)
        assertEquals(1, result.killedProcesses)
        // The message is built from freedMb and killedProcesses.
        assertEquals("Freed 0 MB • cleared 1 tasks", vm.message.value)
        assertEquals(0, OverlayState.ramFreed.value)

        // ULTRA also stops visible apps
        val ultra = runBlocking { PerformanceEngine(app).boost(setOf(GAME), BoostProfile.ULTRA) }
        assertEquals(2, ultra.killedProcesses)
        assertEquals(0L, ultra.freedMb)
    }

    @Test
    fun cpuUsageIsTheLoadSinceTheLastReading() {
        val engine = PerformanceEngine(app)
        // The first reading sets the baseline that the second one is measured against.
        engine.readCpuUsage()
        // every core busy for half a second: far above the average since boot
        val end = System.nanoTime() + 500_000_000L
        // Starts one spinning thread per available processor until the deadline, then joins them
        // all so the load is complete before reading.
        List(Runtime.getRuntime().availableProcessors()) { thread { while (System.nanoTime() < end) Unit } }.forEach { it.join() }
        assertTrue(engine.readCpuUsage() >= 70)
    }

    private fun process(name: String, uid: Int, importance: Int) =
        ActivityManager.RunningAppProcessInfo(name, 1, arrayOf(name.substringBefore(':'))).also {
            it.uid = uid
            it.importance = importance
        }

    companion object {
        /**
         * One mebibyte in bytes, 1024 × 1024.
         */
        const val MB = 1048576L
        const val GAME = "com.test.racer"
        const val TOOL = "com.test.notes"
        const val SYS = "com.test.sys.dialer"
        const val HIDDEN = "com.test.hidden"
        val OURS = setOf(GAME, TOOL, SYS, HIDDEN)
    }
}
