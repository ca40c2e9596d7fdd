package com.bridanor.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsManager(private val context: Context) {

    companion object {
        val LANG_KEY = stringPreferencesKey("language")
        val FAV_KEY = stringSetPreferencesKey("favorites")
        val STREAK_KEY = intPreferencesKey("streak_count")
        val LAST_DATE_KEY = stringPreferencesKey("last_date")

        val TEXT_SIZE_KEY = stringPreferencesKey("text_size")
        val NOTIFICATIONS_KEY = booleanPreferencesKey("notifications")
        val AUDIO_QUALITY_KEY = stringPreferencesKey("audio_quality")
    }

    val languageFlow: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[LANG_KEY] ?: "ar"
    }

    val favoritesFlow: Flow<Set<String>> = context.dataStore.data.map { prefs ->
        prefs[FAV_KEY] ?: emptySet()
    }

    val streakFlow: Flow<Int> = context.dataStore.data.map { prefs ->
        prefs[STREAK_KEY] ?: 0
    }

    val textSizeFlow: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[TEXT_SIZE_KEY] ?: "medium"
    }

    val notificationsFlow: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[NOTIFICATIONS_KEY] ?: true
    }

    val audioQualityFlow: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[AUDIO_QUALITY_KEY] ?: "high"
    }

    suspend fun setLanguage(lang: String) {
        context.dataStore.edit { prefs ->
            prefs[LANG_KEY] = lang
        }
    }

    suspend fun setTextSize(size: String) {
        context.dataStore.edit { prefs ->
            prefs[TEXT_SIZE_KEY] = size
        }
    }

    suspend fun setNotifications(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[NOTIFICATIONS_KEY] = enabled
        }
    }

    suspend fun setAudioQuality(quality: String) {
        context.dataStore.edit { prefs ->
            prefs[AUDIO_QUALITY_KEY] = quality
        }
    }

    suspend fun toggleFavorite(id: String) {
        context.dataStore.edit { prefs ->
            val current = prefs[FAV_KEY] ?: emptySet()
            prefs[FAV_KEY] = if (id in current) {
                current - id
            } else {
                current + id
            }
        }
    }

    suspend fun updateStreak() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val todayStr = sdf.format(Date())

        context.dataStore.edit { prefs ->
            val lastDateStr = prefs[LAST_DATE_KEY]
            val currentStreak = prefs[STREAK_KEY] ?: 0

            if (lastDateStr == null) {
                // First time
                prefs[STREAK_KEY] = 1
                prefs[LAST_DATE_KEY] = todayStr
            } else if (lastDateStr != todayStr) {
                try {
                    val lastDate = sdf.parse(lastDateStr)
                    val today = sdf.parse(todayStr)

                    if (lastDate != null && today != null) {
                        val diff = today.time - lastDate.time
                        val days = TimeUnit.MILLISECONDS.toDays(diff)

                        if (days == 1L) {
                            // consecutive
                            prefs[STREAK_KEY] = currentStreak + 1
                            prefs[LAST_DATE_KEY] = todayStr
                        } else if (days > 1L) {
                            // streak broken
                            prefs[STREAK_KEY] = 1
                            prefs[LAST_DATE_KEY] = todayStr
                        }
                    }
                } catch(e: Exception) {
                    prefs[STREAK_KEY] = 1
                    prefs[LAST_DATE_KEY] = todayStr
                }
            }
        }
    }
}
