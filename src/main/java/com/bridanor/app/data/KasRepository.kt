package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class KasRepository(private val context: Context) {
    private val dataKey = stringPreferencesKey("app_data")
    private val sessionKey = stringPreferencesKey("session_user_id")

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    val dataFlow: Flow<AppData> = context.kasDataStore.data.map { prefs: Preferences ->
        decode(prefs[dataKey])
    }

    val sessionFlow: Flow<String?> = context.kasDataStore.data.map { prefs: Preferences ->
        prefs[sessionKey]?.takeIf { it.isNotBlank() }
    }

    private fun decode(raw: String?): AppData {
        if (raw.isNullOrBlank()) return AppData()
        return runCatching { json.decodeFromString(AppData.serializer(), raw) }.getOrElse { AppData() }
    }

    suspend fun update(transform: (AppData) -> AppData) {
        context.kasDataStore.edit { prefs: MutablePreferences ->
            val current = decode(prefs[dataKey])
            val next = transform(current)
            prefs[dataKey] = json.encodeToString(AppData.serializer(), next)
        }
    }

    suspend fun setSession(userId: String?) {
        context.kasDataStore.edit { prefs: MutablePreferences ->
            if (userId == null) {
                prefs.remove(sessionKey)
            } else {
                prefs[sessionKey] = userId
            }
        }
    }

    companion object {
        fun hash(password: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = digest.digest(password.toByteArray(Charsets.UTF_8))
            return bytes.joinToString("") { b -> "%02x".format(b) }
        }
    }
}
