package com.bridanor.app.turbo

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.bridanor.app.data.TurboPreferences
import com.bridanor.app.data.TurboSettings
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Installs an app in Robolectric's PackageManager, with a launcher activity when [launchable]. */
fun installApp(context: Context, pkg: String, label: String, system: Boolean, launchable: Boolean = true) {
    val pm = shadowOf(context.packageManager)
    val ai = ApplicationInfo().apply {
        packageName = pkg
        nonLocalizedLabel = label
        // This flag decides whether the app lands under the SYSTEM or the USER filter.
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    }
    pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ai; versionName = "1.0" })
    if (launchable) {
        // The activity name does not matter; the launcher filter is what makes the app count as
        // launchable.
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

/** Fresh turbo preferences for each test. */
fun resetTurboPrefs(context: Context) = runBlocking {
    TurboPreferences(context).apply {
        // Clears the selection and resets the settings to defaults; runBlocking waits until both
        // writes end.
        setSelected(emptySet())
        updateSettings { TurboSettings() }
    }
}

/** Runs the main looper until [done] holds (work of the view model and of DataStore is asynchronous). */
fun awaitUntil(timeoutMs: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        // Fails once the time is up, after the looper has been given one last turn.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Lets work on other threads move on between turns of the looper.
        Thread.sleep(10)
    }
}

/**
 * Runs [block] on another thread while the main looper turns: waits on a view model whose coroutines run on
 * Main, without swapping Main (a swap races with any other thread that dispatches to Main).
 */
fun <T> runOffMain(block: suspend () -> T): T {
    val result = AtomicReference<Result<T>>()
    // A daemon thread, so a hung block does not keep the JVM alive; runCatching carries its
    // exception back to the caller.
    thread(isDaemon = true) { result.set(runCatching { runBlocking { block() } }) }
    // The main looper keeps turning while waiting, so Main coroutines that the block waits on can
    // run.
    awaitUntil(15_000) { result.get() != null }
    return result.get().getOrThrow()
}
