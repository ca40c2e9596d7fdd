package com.bridanor.app.viewmodel

import com.bridanor.app.data.Attendance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each attendance list to the number of non-piket records per grouping key. */
class AppViewModelAbsenceCountsFlow(private val upstream: Flow<List<Attendance>?>) : Flow<Map<String, Int>> {
    /**
     * A null list counts as empty, so every upstream value yields a map, even an empty one.
     */
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        upstream.collect { records ->
            val absences = (records ?: emptyList()).filter { !it.isPiket }
            // Only names with at least one non-piket record get a key.
            collector.emit(AppViewModelStudentNameGrouping(absences).eachCount())
        }
    }
}
