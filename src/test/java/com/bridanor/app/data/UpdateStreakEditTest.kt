/*
 * Tests UpdateStreakEdit directly on an in-memory preferences object, with no DataStore involved.
 * Each case stores an optional last date and streak, applies the edit for today and reads the
 * streak back; every edit must also set the last date to today. The streak grows by one after
 * yesterday, restarts at 1 after a gap or when there is no record, and stays the same on a second
 * visit the same day.
 */
package com.bridanor.app.data

import androidx.datastore.preferences.core.mutablePreferencesOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class UpdateStreakEditTest {
    /**
     * The same pattern is given to the edit, so dates written here compare equal to the ones it
     * writes.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private fun daysAgo(days: Int): String =
        format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time)

    private suspend fun streakAfter(lastDate: String?, streak: Int?): Int {
        val prefs = mutablePreferencesOf()
        lastDate?.let { prefs[SettingsManager.LAST_DATE_KEY] = it }
        streak?.let { prefs[SettingsManager.STREAK_KEY] = it }
        // Today's date in that format is passed in, so days are counted from the same calendar as
        // daysAgo.
        UpdateStreakEdit(daysAgo(0), format)(prefs)
        assertEquals(daysAgo(0), prefs[SettingsManager.LAST_DATE_KEY])
        return prefs[SettingsManager.STREAK_KEY]!!
    }

    @Test
    fun streakGrowsOnConsecutiveDaysAndStartsAgainAfterAGap() = runBlocking {
        assertEquals(1, streakAfter(lastDate = null, streak = null))
        assertEquals(4, streakAfter(lastDate = daysAgo(1), streak = 3))
        // Two days ago breaks the run, so the old streak of 3 is lost.
        assertEquals(1, streakAfter(lastDate = daysAgo(2), streak = 3))
    }

    @Test
    fun aSecondVisitOnTheSameDayKeepsTheStreak() = runBlocking {
        val prefs = mutablePreferencesOf(SettingsManager.LAST_DATE_KEY to daysAgo(0), SettingsManager.STREAK_KEY to 5)
        UpdateStreakEdit(daysAgo(0), format)(prefs)
        assertEquals(5, prefs[SettingsManager.STREAK_KEY])
    }
}
