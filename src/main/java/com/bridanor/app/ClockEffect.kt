/*
 * Keeps a Compose text state set to the current hour and minute, rewriting it each second until
 * the running coroutine is cancelled.
 */
package com.bridanor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Updates the shown clock time once a second
internal class ClockEffect internal constructor(
    private val time: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // 24-hour text such as 14:05; the formatter is rebuilt on every pass.
            time.value = SimpleDateFormat("HH:mm", Locale.US).format(Date())
            delay(1000L)
        }
    }
}
