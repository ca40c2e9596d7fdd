/*
 * Shows a searchable, status-filtered list of students with each one's payment progress toward the
 * dues target, plus a bottom-sheet form for adding or editing and a confirmation dialog for
 * deleting. StudentsScreen keeps all UI state in `remember` and reads the `AppData` it is given.
 * It changes data only through `KasViewModel` calls and reports each result through `notify`.
 * StudentFormSheet holds its own field state seeded from `initial` and hands raw values back
 * through `onSave`, where the caller decides between add and update. FilterPill is shared by the
 * status filter row and the gender picker.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bridanor.app.data.AppData
import com.bridanor.app.data.PayStatus
import com.bridanor.app.data.Student
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalPaid
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.InitialsAvatar
import com.bridanor.app.ui.components.PremiumProgress
import com.bridanor.app.ui.components.PremiumTextField
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.StatusChip
import com.bridanor.app.ui.components.ConfirmDialog
import com.bridanor.app.ui.theme.emerald
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.Purple as purple
import com.bridanor.app.ui.theme.rose
import com.bridanor.app.ui.theme.blueDeep
import com.bridanor.app.ui.theme.electricBlue
import com.bridanor.app.ui.theme.SurfaceNavy as surfaceNavy
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import com.bridanor.app.ui.theme.textTertiary
import com.bridanor.app.viewmodel.KasViewModel

@Composable
fun StudentsScreen(vm: KasViewModel, data: AppData, notify: (String) -> Unit) {
    // Trimmed only when matching, so surrounding spaces never affect results. An empty query
    // matches every student, because `contains("")` is always true.
    var query by remember { mutableStateOf("") }
    // The four pills map onto null and the three PayStatus values.
    var filter by remember { mutableStateOf<PayStatus?>(null) } // null = semua
    var showSheet by remember { mutableStateOf(false) }
    // Non-null means the sheet edits this student; null means it adds one. The FAB resets it to
    // null before opening, so a value left over from an earlier edit cannot turn an add into an
    // update.
    var editing by remember { mutableStateOf<Student?>(null) }
    // While non-null the delete dialog is shown; it is cleared on confirm or dismiss.
    var deleting by remember { mutableStateOf<Student?>(null) }

    // Recomputed on every recomposition, and both conditions must hold. The text matches name or
    // NIS ignoring case, and the status comes from `statusOf` per student. Sorting by the
    // lowercased name keeps "ani" and "Budi" in alphabetical order rather than by case. Example:
    // query " 12 " becomes "12" and matches NIS "0123".
    val filtered = data.students
        .filter {
            (it.name.contains(query.trim(), true) || it.nis.contains(query.trim(), true)) &&
            (filter == null || statusOf(data, it.id) == filter)
        }
        .sortedBy { it.name.lowercase() }

    Box(Modifier.fillMaxSize()) {
        ResponsiveColumn {
            item {
                PremiumTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = "Cari nama atau NIS...",
                    modifier = Modifier.fillMaxWidth(),
                    leadingIcon = Icons.Rounded.Search
                )
            }
            // Horizontal scroll lets the four pills stay on one line on narrow screens instead of
            // clipping.
            item {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    FilterPill("Semua", filter == null) { filter = null }
                    FilterPill("LUNAS", filter == PayStatus.LUNAS) { filter = PayStatus.LUNAS }
                    FilterPill("SEBAGIAN", filter == PayStatus.SEBAGIAN) { filter = PayStatus.SEBAGIAN }
                    FilterPill("BELUM BAYAR", filter == PayStatus.BELUM) { filter = PayStatus.BELUM }
                }
            }
            // The count is of the filtered list, not of all students.
            item {
                Text(
                    "${filtered.size} siswa · Target iuran ${formatRupiah(data.settings.duesAmount)}",
                    color = textTertiary, style = MaterialTheme.typography.labelSmall
                )
            }

            // Tells apart having no students at all from having none that match the current query
            // or filter.
            if (filtered.isEmpty()) {
                item {
                    EmptyState(
                        icon = Icons.Rounded.Groups,
                        title = if (data.students.isEmpty()) "Belum ada siswa" else "Tidak ditemukan",
                        subtitle = if (data.students.isEmpty()) "Tambahkan siswa dengan tombol + di bawah." else "Coba ubah kata kunci atau filter."
                    )
                }
            } else {
                // Items are addressed by index into `filtered`, and each card derives paid, target
                // and status for its own student.
                items(filtered.size) { idx ->
                    val s = filtered[idx]
                    val paid = totalPaid(data, s.id)
                    val target = data.settings.duesAmount
                    val st = statusOf(data, s.id)
                    // Has no `else`, so it must cover every PayStatus value; adding a value to
                    // that type requires a branch here.
                    val accent = when (st) {
                        PayStatus.LUNAS -> emerald
                        PayStatus.SEBAGIAN -> gold
                        PayStatus.BELUM -> rose
                    }
                    GlassCard(glow = accent, padding = PaddingValues(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            InitialsAvatar(
                                name = s.name, size = 46.dp,
                                gradient = if (s.gender == "P") listOf(purple, rose) else listOf(purple, blueDeep)
                            )
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(s.name, color = textPrimary, fontWeight = FontWeight.Bold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.titleSmall)
                                // The NIS part is dropped when blank. For example, nis "0123" and
                                // gender "L" give "NIS 0123 · Laki-laki", while a blank NIS gives
                                // just "Laki-laki".
                                Text(
                                    listOfNotNull(s.nis.takeIf { it.isNotBlank() }?.let { "NIS $it" }, if (s.gender == "P") "Perempuan" else "Laki-laki")
                                        .joinToString(" · "),
                                    color = textTertiary, style = MaterialTheme.typography.labelSmall
                                )
                            }
                            StatusChip(statusOf(data, s.id))
                        }
                        Spacer(Modifier.height(12.dp))
                        // A target of zero or less shows a full bar and avoids dividing by zero.
                        // Otherwise the bar shows the ratio, e.g. paid 30000 of 50000 gives 0.6.
                        // The bar colour compares paid with target directly rather than using the
                        // status, so paid 0 with target 0 is emerald.
                        PremiumProgress(
                            progress = if (target <= 0) 1f else (paid.toFloat() / target.toFloat()),
                            modifier = Modifier.fillMaxWidth(),
                            color = if (paid >= target) emerald else gold
                        )
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${formatRupiah(paid)} / ${formatRupiah(target)}",
                                color = textSecondary, style = MaterialTheme.typography.labelSmall
                            )
                            Spacer(Modifier.weight(1f))
                            // Sets the student before opening the sheet so the form is seeded with
                            // its values.
                            IconButton(onClick = { editing = s; showSheet = true }, modifier = Modifier.size(34.dp)) {
                                Icon(Icons.Rounded.Edit, null, tint = electricBlue, modifier = Modifier.size(18.dp))
                            }
                            // Does not delete; it only opens the confirmation dialog below.
                            IconButton(onClick = { deleting = s }, modifier = Modifier.size(34.dp)) {
                                Icon(Icons.Rounded.Delete, null, tint = rose, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
        }

        // Drawn in the Box above the list at the bottom-end corner. `navigationBarsPadding` keeps
        // it clear of the system navigation bar.
        FloatingActionButton(
            onClick = { editing = null; showSheet = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(22.dp)
                .navigationBarsPadding(),
            containerColor = purple,
            contentColor = Color.White,
            shape = RoundedCornerShape(18.dp)
        ) { Icon(Icons.Rounded.PersonAdd, "Tambah siswa") }
    }

    // The sheet leaves composition when `showSheet` is false, so its remembered fields are
    // dropped. Reopening it reads `initial` afresh.
    if (showSheet) {
        StudentFormSheet(
            initial = editing,
            onDismiss = { showSheet = false },
            onSave = { name, nis, gender, phone ->
                if (editing == null) {
                    vm.addStudent(name, nis, gender, phone)
                    notify("Siswa \"$name\" ditambahkan")
                } else {
                    vm.updateStudent(editing!!.copy(name = name.trim(), nis = nis.trim(), gender = gender, phone = phone.trim()))
                    notify("Data siswa diperbarui")
                }
                showSheet = false
            }
        )
    }

    // Confirming deletes by id, notifies, then clears `deleting`, which closes the dialog.
    deleting?.let { s ->
        ConfirmDialog(
            title = "Hapus Siswa?",
            message = "\"${s.name}\" beserta seluruh riwayat pembayarannya akan dihapus permanen.",
            onConfirm = { vm.deleteStudent(s.id); notify("Siswa dihapus"); deleting = null },
            onDismiss = { deleting = null }
        )
    }
}

/**
 * Styling wrapper over FilterChip with translucent white when idle and electric blue when
 * selected. It holds no state: the caller supplies `selected` and reacts in `onClick`.
 */
@Composable
fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        shape = RoundedCornerShape(50),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Color.White.copy(alpha = 0.05f),
            labelColor = textSecondary,
            selectedContainerColor = electricBlue.copy(alpha = 0.18f),
            selectedLabelColor = electricBlue
        ),
        border = FilterChipDefaults.filterChipBorder(
            borderColor = Color.White.copy(alpha = 0.12f),
            selectedBorderColor = electricBlue.copy(alpha = 0.6f),
            enabled = true,
            selected = selected,
            selectedBorderWidth = 1.dp
        )
    )
}

/**
 * Opt-in is needed because ModalBottomSheet is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StudentFormSheet(
    initial: Student?,
    onDismiss: () -> Unit,
    onSave: (name: String, nis: String, gender: String, phone: String) -> Unit
) {
    // Each field starts from `initial`, or empty when adding; gender defaults to "L".
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var nis by remember { mutableStateOf(initial?.nis ?: "") }
    var gender by remember { mutableStateOf(initial?.gender ?: "L") }
    var phone by remember { mutableStateOf(initial?.phone ?: "") }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = surfaceNavy,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
    ) {
        // `imePadding` keeps the fields above the on-screen keyboard, and the vertical scroll lets
        // the form still be reached when that padding shrinks the visible area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp)
                .padding(bottom = 30.dp)
                .imePadding()
                .navigationBarsPadding()
        ) {
            Text(
                if (initial == null) "Tambah Siswa" else "Edit Siswa",
                color = textPrimary, fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(16.dp))
            PremiumTextField(name, { name = it }, "Nama Lengkap", Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            // `keyboardType` only chooses which keyboard appears; it does not stop other
            // characters from being entered, e.g. by pasting.
            PremiumTextField(nis, { nis = it }, "NIS (opsional)", Modifier.fillMaxWidth(), keyboardType = KeyboardType.Number)
            Spacer(Modifier.height(10.dp))
            PremiumTextField(phone, { phone = it }, "No. HP (opsional)", Modifier.fillMaxWidth(), keyboardType = KeyboardType.Phone)
            Spacer(Modifier.height(14.dp))
            Text("Jenis Kelamin", color = textSecondary, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Gender is stored as "L" or "P", the same codes the list cards test against "P".
                FilterPill("Laki-laki", gender == "L") { gender = "L" }
                FilterPill("Perempuan", gender == "P") { gender = "P" }
            }
            Spacer(Modifier.height(22.dp))
            // Only the name is required, so NIS and phone may be saved empty. Values pass through
            // untrimmed, and the caller trims them on update.
            GradientButton(
                text = if (initial == null) "SIMPAN SISWA" else "SIMPAN PERUBAHAN",
                modifier = Modifier.fillMaxWidth(),
                enabled = name.isNotBlank(),
                onClick = { onSave(name, nis, gender, phone) }
            )
        }
    }
}
