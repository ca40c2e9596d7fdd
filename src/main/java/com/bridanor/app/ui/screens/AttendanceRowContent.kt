/*
 * Lays out one attendance record as a horizontal row: an avatar built from the student name, a
 * column with that name above the record's formatted date, and a status chip fed the record's
 * isPiket flag.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bridanor.app.data.Attendance
import com.bridanor.app.ui.components.InitialAvatar
import com.bridanor.app.ui.components.StatusChip
import com.bridanor.app.util.DateUtils

// Card content for one attendance record: avatar, name, full date and status chip.
@Composable
internal fun AttendanceRow(record: Attendance) {
    Row(verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp)) {
        InitialAvatar(name = record.studentName, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column all width left over after the avatar and chip, so the
        // chip stays at the row's end.
        Column(Modifier.weight(1f)) {
            Text(record.studentName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                maxLines = 1)
            // The stored epoch-day number is turned into a date by DateUtils before formatting;
            // maxLines keeps each text line single.
            Text(DateUtils.formatFull(DateUtils.fromEpoch(record.dateEpochDay)),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        }
        StatusChip(record.isPiket)
    }
}
