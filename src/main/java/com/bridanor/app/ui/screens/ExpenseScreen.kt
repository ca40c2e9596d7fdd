/*
 * Shows the recorded expenses as a scrollable list under a summary card with the total spent and
 * the remaining cash balance, and lets the user add or delete entries. Two pieces of local state
 * drive the dialogs: showSheet opens the entry form, and deleting holds the expense awaiting
 * confirmation. Saving calls vm.addExpense and confirming a delete calls vm.deleteExpense, each
 * followed by a notify message. The screen never edits data itself; it only redraws from whatever
 * AppData the caller passes in.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingDown
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridanor.app.data.AppData
import com.bridanor.app.data.Expense
import com.bridanor.app.data.balance
import com.bridanor.app.data.formatDateTime
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.totalExpense
import com.bridanor.app.ui.components.AnimatedCounter
import com.bridanor.app.ui.components.ConfirmDialog
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.MoneyFormSheet
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.rose
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import com.bridanor.app.ui.theme.textTertiary
import com.bridanor.app.viewmodel.KasViewModel

/**
 * Category choices for the entry form, passed unchanged to MoneyFormSheet in the order listed.
 */
private val expenseCategories = listOf("Perlengkapan", "Kegiatan", "Sosial", "Konsumsi", "Lainnya")

@Composable
fun ExpenseScreen(vm: KasViewModel, data: AppData, notify: (String) -> Unit) {
    // Kept across recompositions by remember, but not across activity recreation, because
    // rememberSaveable is not used.
    var showSheet by remember { mutableStateOf(false) }
    // Null means no dialog is shown; a non-null Expense both opens the confirmation and supplies
    // the item it acts on.
    var deleting by remember { mutableStateOf<Expense?>(null) }
    // Newest first
    val expenses = data.expenses.sortedByDescending { it.date }

    // Box lets the floating button sit over the list at the bottom-right instead of taking up
    // space inside it.
    Box(Modifier.fillMaxSize()) {
        ResponsiveColumn {
            item {
                // The summary card is always the first list item, whether or not any expenses
                // exist.
                GlassCard(glow = rose, padding = PaddingValues(20.dp)) {
                    Text(
                        "TOTAL PENGELUARAN",
                        color = textSecondary,
                        letterSpacing = 2.sp,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Spacer(Modifier.height(8.dp))
                    // The figure comes from totalExpense(data), and the counter animates whenever
                    // that value changes between compositions.
                    AnimatedCounter(
                        totalExpense(data),
                        style = MaterialTheme.typography.headlineMedium,
                        color = rose,
                        fontWeight = FontWeight.Black
                    )
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Saldo kas tersisa", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.width(8.dp))
                        // Computed by balance(data) from the same AppData snapshot as the total
                        // above, so both figures refresh together.
                        Text(formatRupiah(balance(data)), color = gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Setiap pengeluaran otomatis mengurangi saldo kas",
                        color = textTertiary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // After the summary, exactly one of two things is emitted: the empty placeholder or
            // the expense rows.
            if (expenses.isEmpty()) {
                item { EmptyState(Icons.AutoMirrored.Rounded.TrendingDown, "Belum ada pengeluaran. Tekan + untuk mencatat.", modifier = Modifier.padding(24.dp)) }
            } else {
                // Rows are addressed by position in the sorted copy, which is rebuilt on every
                // recomposition; entries with equal dates keep their order from data.expenses
                // because sortedByDescending is stable.
                items(expenses.size) { idx ->
                    val e = expenses[idx]
                    GlassCard(glow = rose, padding = PaddingValues(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(38.dp), contentAlignment = Alignment.Center) {
                                Icon(
                                    Icons.AutoMirrored.Rounded.TrendingDown,
                                    null,
                                    tint = rose,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(
                                    e.title,
                                    color = textPrimary,
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // The note segment is appended only when the note is not blank, so
                                // an empty or whitespace-only note leaves no trailing separator;
                                // for example, category Sosial with a blank note yields "Sosial ·
                                // " followed by the formatted date and nothing after it.
                                Text(
                                    e.category + " · " + formatDateTime(e.date) + (if (e.note.isBlank()) "" else " · " + e.note),
                                    color = textTertiary,
                                    style = MaterialTheme.typography.labelSmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // The minus sign is added for display only; e.amount is passed to
                            // formatRupiah as stored.
                            Text("-" + formatRupiah(e.amount), color = rose, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                            // A tap only marks the expense; nothing is removed until the
                            // confirmation dialog below is accepted.
                            IconButton(onClick = { deleting = e }, modifier = Modifier.size(34.dp)) {
                                Icon(Icons.Rounded.DeleteOutline, "Hapus", tint = textTertiary, modifier = Modifier.size(15.dp))
                            }
                        }
                    }
                }
            }
        }
        // navigationBarsPadding keeps the button clear of the system navigation bar in
        // edge-to-edge layouts, on top of the 22 dp margin.
        FloatingActionButton(
            onClick = { showSheet = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(22.dp)
                .navigationBarsPadding(),
            containerColor = rose,
            contentColor = Color(0xFF1F0509),
            shape = RoundedCornerShape(18.dp)
        ) { Icon(Icons.Rounded.Add, "Catat pengeluaran", tint = Color(0xFF0E0810)) }
    }

    if (showSheet) {
        // onSave receives the title, amount, category and note. It adds the expense, picks the
        // message by comparing the amount with balance(data) taken from this composition's data,
        // then closes the sheet. For example, with a balance of 50,000, saving 75,000 appends the
        // warning, while saving 30,000 appends the normal reduced-balance text.
        MoneyFormSheet(
            title = "Catat Pengeluaran",
            categories = expenseCategories,
            hint = "SIMPAN PENGELUARAN",
            gradient = listOf(Color(0xFFB23A48), rose),
            onDismiss = { showSheet = false },
            onSave = { t, amt, cat, note ->
                vm.addExpense(t, amt, cat, note)
                notify("Pengeluaran " + formatRupiah(amt) + " dicatat" + (if (amt > balance(data)) " — perhatian: melebihi saldo!" else " — saldo berkurang otomatis"))
                showSheet = false
            }
        )
    }

    if (deleting != null) {
        // deleting is a delegated state property, so it can't be smart-cast; copying it into a
        // local gives the dialog callbacks a fixed non-null expense even after deleting is
        // cleared.
        val expense = deleting!!
        // Confirm removes the expense by id, notifies and clears deleting; dismiss only clears
        // deleting and leaves the expense in place.
        ConfirmDialog(
            title = "Hapus Pengeluaran?",
            message = "\"" + expense.title + "\" (" + formatRupiah(expense.amount) + ") akan dihapus dan saldo dikembalikan.",
            onConfirm = {
                vm.deleteExpense(expense.id)
                notify("Pengeluaran dihapus")
                deleting = null
            },
            onDismiss = { deleting = null }
        )
    }
}
