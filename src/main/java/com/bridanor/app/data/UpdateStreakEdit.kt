/*
 * Applies one day's activity to stored preferences as a suspend edit: it compares the stored last
 * date with today, then increments, resets or keeps the streak and saves today.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Updates the daily streak counter and the last active date in the given preferences.
 */
internal class UpdateStreakEdit(
    private val today: String,
    private val dateFormat: SimpleDateFormat,
) : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(prefs: MutablePreferences) {
        val lastDate = prefs[SettingsManager.LAST_DATE_KEY]
        var streak = prefs[SettingsManager.STREAK_KEY] ?: 1

        // Repeat calls on the same day change nothing.
        if (lastDate != today) {
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_YEAR, -1)
            // Uses the same format as the stored dates, so plain string equality works.
            val yesterday = dateFormat.format(cal.time)

            // Yesterday gives streak + 1 (4 becomes 5), an older date gives 1, and no stored date
            // keeps the streak.
            streak = when {
                lastDate == yesterday -> streak + 1
                lastDate != null -> 1
                else -> streak
            }

            prefs[SettingsManager.STREAK_KEY] = streak
            prefs[SettingsManager.LAST_DATE_KEY] = today
        }
    }
}
