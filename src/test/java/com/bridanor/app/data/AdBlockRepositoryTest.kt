/*
 * Checks AdBlockRepository's blocked-domain set and its counters against the app's DataStore,
 * which is cleared before each test. The active set is the enabled categories' domains minus the
 * whitelist plus the custom entries. Daily counters restart when the stored reset day differs from
 * today, while totals keep adding.
 */
package com.bridanor.app.data

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdBlockRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repo = AdBlockRepository(context)

    @Before
    fun clear() = runTest { context.dataStore.edit { it.clear() } }

    @Test
    fun activeDomainsAreEnabledCategoriesAndCustomLessWhitelist() {
        val active = repo.getActiveBlockedDomains(
            setOf(BlockCategory.TRACKERS), setOf("ads.example.com"), setOf("google-analytics.com")
        )
        // Trackers lose the whitelisted domain and gain the custom one.
        assertEquals(AdDomains.trackers.toSet() - "google-analytics.com" + "ads.example.com", active)
    }

    @Test
    fun dailyCountersStartAgainOnANewDayWhileTotalsKeepCounting() = runTest {
        repo.incrementBlockedBy(3)
        repo.incrementAllowedBy(2)
        assertEquals(listOf(3L, 2L, 3L, 2L), counters())

        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Backdating the reset day makes the next increment see a new day.
        context.dataStore.edit { it[AdBlockRepository.LAST_RESET_DAY] = today - 1 }
        repo.incrementBlockedBy(1)
        // Daily counts restart: blocked shows only the new 1 and allowed drops to 0, while totals
        // go 3+1=4 and stay at 2.
        assertEquals(listOf(1L, 0L, 4L, 2L), counters())
    }

    private suspend fun counters() =
        listOf(repo.blockedToday.first(), repo.allowedToday.first(), repo.totalBlocked.first(), repo.totalAllowed.first())
}
