/*
 * Shows the dues payments recorded in the app and lets the user add or delete them. PaymentsScreen
 * reads the AppData it is given and builds a student lookup by id. It sorts payments newest first
 * and draws a total card plus one card per payment. Adding goes through PaymentFormSheet, which
 * keeps its own form state and passes the chosen student, amount, method and note to onSave, where
 * the screen calls vm.addPayment and closes the sheet. Deleting first stores the payment in
 * `deleting`, which shows a ConfirmDialog, and vm.deletePayment runs only when the user confirms.
 * The screen keeps no copy of the payments and simply redraws from whatever `data` arrives next.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.AppData
import com.bridanor.app.data.Payment
import com.bridanor.app.data.Student
import com.bridanor.app.data.formatDateTime
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalPaid
import com.bridanor.app.ui.components.AnimatedCounter
import com.bridanor.app.ui.components.ConfirmDialog
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.InitialsAvatar
import com.bridanor.app.ui.components.PremiumTextField
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.StatusChip
import com.bridanor.app.ui.theme.emerald
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.SurfaceNavy as surfaceNavy
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import com.bridanor.app.ui.theme.textTertiary
import com.bridanor.app.viewmodel.KasViewModel

/**
 * Entry composable for the payments tab; every value here is derived from `data` on each
 * recomposition, and changes only flow out through the two view-model calls.
 */
@Composable
fun PaymentsScreen(vm: KasViewModel, data: AppData, notify: (String) -> Unit) {
    // While false, PaymentFormSheet is not composed at all, so its remembered fields are dropped
    // and each opening starts with an empty form.
    var showSheet by remember { mutableStateOf(false) }
    // Payment waiting for delete confirmation; null means no dialog is shown.
    var deleting by remember { mutableStateOf<Payment?>(null) }
    // Lookup from student id to student for the rows below; if two students shared an id,
    // associateBy keeps the last one.
    val studentMap = data.students.associateBy { it.id }
    // Newest first; sortedByDescending is stable, so payments with equal dates keep their order
    // from data.payments.
    val payments = data.payments.sortedByDescending { it.date }

    Box(modifier = Modifier.fillMaxSize()) {
        ResponsiveColumn {
            item {
                GlassCard(glow = emerald, padding = PaddingValues(20.dp)) {
                    Text("TOTAL IURAN TERKUMPUL", color = textSecondary, style = MaterialTheme.typography.labelSmall, letterSpacing = 2.sp)
                    Spacer(Modifier.height(8.dp))
                    // The total sums the unsorted list, since order does not matter; with no
                    // payments, sumOf yields 0.
                    AnimatedCounter(
                        value = data.payments.sumOf { it.amount },
                        style = MaterialTheme.typography.headlineMedium,
                        color = emerald,
                        fontWeight = FontWeight.Black
                    )
                    Spacer(Modifier.height(6.dp))
                    Text("${data.payments.size} transaksi · Setiap pembayaran otomatis memperbarui status siswa & saldo kas", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                }
            }
            // An empty list shows a single placeholder item instead of rows.
            if (payments.isEmpty()) {
                item { EmptyPayments() }
            } else {
                items(payments.size) { idx ->
                    val p = payments[idx]
                    // Null when the payment's studentId matches no current student; the row then
                    // shows "?" and "Siswa terhapus" and skips the status chip.
                    val s = studentMap[p.studentId]
                    GlassCard(glow = emerald, padding = PaddingValues(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            InitialsAvatar(s?.name ?: "?", 42.dp)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(s?.name ?: "Siswa terhapus", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // Subtitle is method and formatted date, with " · note" appended
                                // only when the note has non-blank text, e.g. method "Tunai" and
                                // note "cicilan" gives "Tunai · <date> · cicilan".
                                Text("${p.method} · ${formatDateTime(p.date)}${if (p.note.isNotBlank()) " · ${p.note}" else ""}", color = textTertiary, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text("+${formatRupiah(p.amount)}", color = emerald, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                                // The status comes from statusOf over the whole data set, so it
                                // reflects all of that student's payments, not just this one.
                                if (s != null) { Spacer(Modifier.height(4.dp)); StatusChip(statusOf(data, s.id)) }
                            }
                            // Tapping only marks the payment; nothing is removed until the dialog
                            // below is confirmed.
                            IconButton(onClick = { deleting = p }, modifier = Modifier.size(34.dp)) {
                                Icon(Icons.Rounded.DeleteOutline, null, tint = textTertiary, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
            }
        }
        // FAB
        FloatingActionButton(
            onClick = { showSheet = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(22.dp)
                .navigationBarsPadding(),
            shape = RoundedCornerShape(18.dp),
            containerColor = emerald,
            contentColor = Color(0xFF04150D)
        ) { Icon(Icons.Rounded.Add, null) }
    }

    // The sheet closes only through onDismiss or a successful onSave; PaymentFormSheet never hides
    // itself.
    if (showSheet) {
        PaymentFormSheet(
            data = data,
            onDismiss = { showSheet = false },
            onSave = { student, amount, method, note ->
                vm.addPayment(student.id, amount, method, note)
                notify("Pembayaran ${formatRupiah(amount)} dicatat — status & saldo diperbarui")
                showSheet = false
            }
        )
    }

    // Both dialog outcomes reset `deleting` to null, which removes the dialog on the next
    // recomposition.
    deleting?.let { p ->
        ConfirmDialog(
            title = "Hapus Pembayaran?",
            message = "Transaksi ${formatRupiah(p.amount)} akan dihapus. Status siswa & saldo dihitung ulang otomatis.",
            onConfirm = { vm.deletePayment(p.id); notify("Pembayaran dihapus"); deleting = null },
            onDismiss = { deleting = null }
        )
    }
}

/**
 * Bottom-sheet form that collects a student, a digits-only amount, a method and an optional note,
 * and hands them to onSave once the save button is enabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaymentFormSheet(
    data: AppData,
    onDismiss: () -> Unit,
    onSave: (Student, Long, String, String) -> Unit
) {
    var selected by remember { mutableStateOf<Student?>(null) }
    var expanded by remember { mutableStateOf(false) }
    var amount by remember { mutableStateOf("") }
    // The default "Tunai" equals the first method pill, so that pill starts selected.
    var method by remember { mutableStateOf("Tunai") }
    var note by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onDismiss, shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp), containerColor = surfaceNavy) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp)
                .padding(bottom = 30.dp)
                .imePadding()
                .navigationBarsPadding()
        ) {
            Text("Catat Pembayaran Iuran", color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(16.dp))

            Text("Siswa", color = textSecondary, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            // The Box anchors the DropdownMenu to the student row so the menu opens at that row.
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.04f))
                        .clickable { expanded = true }
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Rounded.Person, null, tint = textSecondary, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(10.dp))
                    Text(selected?.name ?: "Pilih siswa...", color = if (selected != null) textPrimary else textTertiary, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    if (selected != null) {
                        // The `!!` depends on the null check in the enclosing if, because
                        // `selected` is a delegated property that is read again here.
                        Text("Terbayar ${formatRupiah(totalPaid(data, selected!!.id))}", color = gold, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.width(8.dp))
                    }
                    Icon(Icons.Rounded.KeyboardArrowDown, null, tint = textSecondary)
                }
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier.fillMaxWidth(0.85f),
                    containerColor = surfaceNavy
                ) {
                    // With no students, the menu shows one item holding the hint text, and tapping
                    // it only closes the menu.
                    if (data.students.isEmpty()) {
                        DropdownMenuItem(text = { EmptyStudents() }, onClick = { expanded = false })
                    }
                    // Students are listed alphabetically by name, each with its paid total and
                    // status so the user can see who still owes.
                    data.students.sortedBy { it.name }.forEach { s ->
                        DropdownMenuItem(
                            text = {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(s.name, color = textPrimary, fontWeight = FontWeight.SemiBold)
                                        Text("Terbayar ${formatRupiah(totalPaid(data, s.id))}", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                                    }
                                    StatusChip(statusOf(data, s.id))
                                }
                            },
                            onClick = { selected = s; expanded = false }
                        )
                    }
                }
            }

            Spacer(Modifier.height(14.dp))
            PremiumTextField(
                value = amount,
                onValueChange = { v -> amount = v.filter { it.isDigit() } },
                label = "Nominal (Rp)",
                modifier = Modifier.fillMaxWidth(),
                keyboardType = KeyboardType.Number
            )
            Spacer(Modifier.height(10.dp))
            // preset + sisa tagihan
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Remaining dues are the configured duesAmount minus what the student has paid,
                // clamped at zero. For example, 50000 due with 20000 paid gives 30000, while 60000
                // paid gives 0; with no student selected the value is 0.
                val sisa = selected?.let { (data.settings.duesAmount - totalPaid(data, it.id)).coerceAtLeast(0L) } ?: 0L
                // The remaining-dues pill appears only when something is owed and is never shown
                // as selected; tapping it fills the amount field.
                if (sisa > 0) {
                    FilterPill("Sisa: ${formatRupiah(sisa)}", false, { amount = sisa.toString() })
                }
                // A preset pill is marked selected only when the text equals its digits exactly,
                // e.g. "5000" matches but "05000" does not.
                listOf(5000L, 10000L, 20000L, 50000L).forEach { p ->
                    FilterPill(formatRupiah(p), amount == p.toString(), { amount = p.toString() })
                }
            }

            Spacer(Modifier.height(14.dp))
            Text("Metode", color = textSecondary, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The method is kept as a plain string and passed through to onSave unchanged.
                listOf("Tunai", "Transfer", "E-Wallet").forEach { m ->
                    FilterPill(m, method == m, { method = m })
                }
            }

            Spacer(Modifier.height(14.dp))
            // The note is not trimmed or checked here; the list row later hides it when blank.
            PremiumTextField(note, { note = it }, "Catatan (opsional)", Modifier.fillMaxWidth())

            Spacer(Modifier.height(22.dp))
            GradientButton(
                text = "SIMPAN PEMBAYARAN",
                modifier = Modifier.fillMaxWidth(),
                enabled = selected != null && (amount.toLongOrNull() ?: 0) > 0,
                colors = listOf(Color(0xFF0E9F6E), emerald),
                onClick = { onSave(selected!!, amount.toLong(), method, note) }
            )
        }
    }
}

/**
 * Placeholder shown in the list when no payment exists yet.
 */
@Composable
private fun EmptyPayments() {
    EmptyState(Icons.Rounded.ReceiptLong, "Belum ada pembayaran", "Tekan + untuk mencatat pembayaran iuran.")
}

/**
 * Hint text shown inside the student menu when the student list is empty.
 */
@Composable
private fun EmptyStudents() {
    Text("Belum ada siswa. Tambahkan siswa terlebih dahulu.", color = textTertiary, style = MaterialTheme.typography.bodySmall)
}
