/*
 * Exposes app preferences stored in a Preferences DataStore as Flows and writes them back through
 * suspend functions, each running one edit transaction on the same context.dataStore. Favorite and
 * streak changes are handed to edit as separate edit objects built from the favorite id or from
 * today's date string.
 */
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsManager(private val context: Context) {

    companion object {
        /**
         * The key name strings are the stored identifiers, so renaming one makes previously saved
         * values unreachable.
         */
        val LANG_KEY = stringPreferencesKey("language")
        val FAV_KEY = stringSetPreferencesKey("favorites")
        val STREAK_KEY = intPreferencesKey("streak_count")
        val LAST_DATE_KEY = stringPreferencesKey("last_date")

        val TEXT_SIZE_KEY = stringPreferencesKey("text_size")
        val NOTIFICATIONS_KEY = booleanPreferencesKey("notifications")
        val AUDIO_QUALITY_KEY = stringPreferencesKey("audio_quality")
    }

    /**
     * With no saved language, the flow emits "ar", for example on first launch.
     */
    val languageFlow: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[LANG_KEY] ?: "ar"
    }

    val favoritesFlow: Flow<Set<String>> = FavoritesFlow(context.dataStore.data)

    val streakFlow: Flow<Int> = StreakFlow(context.dataStore.data)

    val textSizeFlow: Flow<String> = TextSizeFlow(context.dataStore.data)

    val notificationsFlow: Flow<Boolean> = NotificationsFlow(context.dataStore.data)

    val audioQualityFlow: Flow<String> = AudioQualityFlow(context.dataStore.data)

    /**
     * The edit suspends until the change is persisted, after which the flows re-emit.
     */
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
        context.dataStore.edit(ToggleFavoriteEdit(id))
    }

    suspend fun updateStreak() {
        // Locale.US keeps the digits ASCII whatever the device locale is, and the formatter uses
        // the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        context.dataStore.edit(UpdateStreakEdit(sdf.format(Date()), sdf))
    }
}
