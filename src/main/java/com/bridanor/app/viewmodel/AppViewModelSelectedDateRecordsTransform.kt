package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Emits the attendance observed for the given date into the collector. */
class AppViewModelSelectedDateRecordsTransform(
    private val model: AppViewModel,
) : suspend (FlowCollector<List<Attendance>>, LocalDate) -> Unit {
    /**
     * emitAll returns only when the repository flow completes or is cancelled. The date is passed
     * as an epoch day, e.g. 1970-01-02 is 1.
     */
    override suspend fun invoke(collector: FlowCollector<List<Attendance>>, date: LocalDate) {
        collector.emitAll(model.repo.observeAttendance(date.toEpochDay()))
    }
}
