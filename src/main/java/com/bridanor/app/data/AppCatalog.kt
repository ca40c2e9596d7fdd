/*
 * Announcement is a serializable record. When a field is missing from decoded input, pinned
 * defaults to false and author to an empty string.
 */
package com.bridanor.app.data

import android.app.AppOpsManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Process
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

/** Installed launchable apps, read from the PackageManager. */
class AppCatalog(context: Context) {

    /**
     * Keeping the application context, not the passed one, stops this object from holding an
     * activity.
     */
    private val appContext = context.applicationContext
    private val pm = appContext.packageManager

    fun loadInstalled(): List<InstalledApp> {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Usage access is checked once per load, not once per package.
        val usage = hasUsageAccess()
        // A package with several launcher activities appears once after distinct. A package whose
        // info cannot be read or converted is dropped by mapNotNull. Sorting ignores case.
        return pm.queryIntentActivities(launcher, 0)
            .map { it.activityInfo.packageName }
            .distinct()
            .mapNotNull { pkg -> runCatching { toInstalledApp(pm.getPackageInfo(pkg, 0), usage) }.getOrNull() }
            .sortedBy { it.label.lowercase() }
    }

    private fun toInstalledApp(info: PackageInfo, usage: Boolean): InstalledApp {
        // A null applicationInfo throws here, and the runCatching in loadInstalled then skips the
        // package.
        val ai = info.applicationInfo!!
        // If the stats query fails, stats is null. dataBytes and cacheBytes then fall back to 0,
        // just as when usage access is missing.
        val stats = if (usage) runCatching {
            (appContext.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager)
                .queryStatsForPackage(ai.storageUuid, info.packageName, Process.myUserHandle())
        }.getOrNull() else null
        // apkBytes counts only the file at sourceDir. isSystem is true for preinstalled apps and
        // for updated preinstalled apps.
        return InstalledApp(
            packageName = info.packageName,
            label = ai.loadLabel(pm).toString(),
            isSystem = ai.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
            apkBytes = ai.sourceDir?.let { File(it).length() } ?: 0L,
            dataBytes = stats?.dataBytes ?: 0L,
            cacheBytes = stats?.cacheBytes ?: 0L,
            installTime = info.firstInstallTime,
            lastUpdateTime = info.lastUpdateTime,
            versionName = info.versionName.orEmpty()
        )
    }

    fun hasUsageAccess(): Boolean {
        val appOps = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From Q onward unsafeCheckOpNoThrow is used. Older releases need the deprecated
        // checkOpNoThrow.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appContext.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), appContext.packageName)
        }
        // Only MODE_ALLOWED counts. Default, ignored and errored modes all return false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * This returns null when the package has no launch intent. NEW_TASK is added so the intent can
     * be started from the application context.
     */
    fun launchIntent(packageName: String): Intent? =
        pm.getLaunchIntentForPackage(packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    companion object {
        private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

        fun formatBytes(bytes: Long): String {
            // Zero and negative sizes both print as "0 B".
            if (bytes <= 0) return "0 B"
            // group is the whole number of 1024 powers in bytes, capped at TB. For example, 1536
            // gives a ratio of about 1.06, so group is 1 and the result is "1.5 KB"; 500 gives
            // group 0 and "500.0 B".
            val group = (log10(bytes.toDouble()) / log10(1024.0)).toInt().coerceAtMost(UNITS.size - 1)
            // Locale.US keeps the decimal point a dot on every device.
            return String.format(Locale.US, "%.1f %s", bytes / 1024.0.pow(group), UNITS[group])
        }

        // Times at or below 0 show "-". Other times use the device locale for month names.
        fun formatInstallDate(time: Long): String =
            if (time <= 0) "-" else SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(time))
    }
}
