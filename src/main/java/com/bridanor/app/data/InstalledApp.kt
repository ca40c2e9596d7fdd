/*
 * Holds one installed package's identity, system flag, version, timestamps and storage sizes as an
 * immutable value.
 */
package com.bridanor.app.data

data class InstalledApp(
    val packageName: String,
    val label: String,
    val isSystem: Boolean,
    val apkBytes: Long,
    val dataBytes: Long,
    val cacheBytes: Long,
    val installTime: Long,
    val lastUpdateTime: Long,
    val versionName: String
) {
    val totalDataBytes: Long get() = dataBytes + cacheBytes
}
