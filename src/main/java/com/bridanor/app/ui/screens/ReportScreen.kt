/*
 * Renders a class cash report from one AppData snapshot. It works out payment-status counts, six
 * months of stats and per-category expense totals at the top of each composition, then lays out a
 * scrolling column of cards. The summary, cash-flow, dues-collection, category and monthly cards
 * either read those values or call the data helpers directly, and ReportMini draws the small tiles
 * inside the summary card. The last card's button builds a plain-text report from the same figures
 * and opens Android's share chooser with it.
 */
package com.bridanor.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.AppData
import com.bridanor.app.data.PayStatus
import com.bridanor.app.data.balance
import com.bridanor.app.data.expenseThisMonth
import com.bridanor.app.data.formatDate
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.incomeThisMonth
import com.bridanor.app.data.monthlyStats
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalDuesIncome
import com.bridanor.app.data.totalExpense
import com.bridanor.app.data.totalIncome
import com.bridanor.app.data.totalOtherIncome
import com.bridanor.app.ui.components.DonutChart
import com.bridanor.app.ui.components.DonutEntry
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.LegendDot
import com.bridanor.app.ui.components.CashflowChart
import com.bridanor.app.ui.components.AnimatedCounter
import com.bridanor.app.ui.components.PremiumProgress
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.SectionHeader
import com.bridanor.app.ui.theme.blueDeep
import com.bridanor.app.ui.theme.electricBlue
import com.bridanor.app.ui.theme.emerald
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.Purple as purple
import com.bridanor.app.ui.theme.rose
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import com.bridanor.app.ui.theme.textTertiary

/**
 * Category colors are assigned by rank. Both the donut and its legend take the index modulo the
 * list size, so a sixth category wraps back to rose (5 % 5 = 0).
 */
private val categoryPalette = listOf(rose, gold, purple, electricBlue, emerald)

@Composable
fun ReportScreen(data: AppData) {
    val context = LocalContext.current
    // Each count walks every student and calls statusOf again, so statusOf runs three times per
    // student on every recomposition. The three counts add up to the student total only if
    // statusOf returns nothing outside these three values.
    val lunas = data.students.count { statusOf(data, it.id) == PayStatus.LUNAS }
    val sebagian = data.students.count { statusOf(data, it.id) == PayStatus.SEBAGIAN }
    val belum = data.students.count { statusOf(data, it.id) == PayStatus.BELUM }
    // Six months of stats are shared by the cash-flow chart and the monthly breakdown. The
    // breakdown shows them reversed, so the two cards list the months in opposite orders.
    val stats = monthlyStats(data, 6)
    // Groups expenses by category, sums each group's amounts and sorts by total, largest first.
    // For example, A 50000, B 20000 and A 30000 give [(A, 80000), (B, 20000)]. The sort is stable,
    // so equal totals keep their grouping order, and the largest category always gets rose.
    val expenseByCat = data.expenses.groupBy { it.category }
        .mapValues { it.value.sumOf { e -> e.amount } }
        .toList().sortedByDescending { it.second }

    ResponsiveColumn {
        item {
            GlassCard(glow = gold) {
                Text("RINGKASAN KEUANGAN", style = MaterialTheme.typography.labelSmall,
                    color = textSecondary, letterSpacing = 2.sp)
                Spacer(Modifier.height(10.dp))
                // The headline balance comes from balance(), not from subtracting the totals shown
                // below it.
                AnimatedCounter(balance(data),
                    style = MaterialTheme.typography.headlineLarge, color = textPrimary,
                    fontWeight = FontWeight.Black)
                Text("Saldo kas saat ini", style = MaterialTheme.typography.labelSmall, color = textTertiary)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Weight 1f on both tiles splits the row into equal halves, whatever the label
                    // lengths.
                    ReportMini("Masuk (bln ini)", incomeThisMonth(data), emerald, Modifier.weight(1f))
                    ReportMini("Keluar (bln ini)", expenseThisMonth(data), rose, Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // These tiles show all-time totals, while the row above is limited to the
                    // current month.
                    ReportMini("Total Pemasukan", totalIncome(data), electricBlue, Modifier.weight(1f))
                    ReportMini("Total Pengeluaran", totalExpense(data), gold, Modifier.weight(1f))
                }
            }
        }

        item {
            GlassCard(glow = electricBlue) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionHeader("Arus Kas", subtitle = "6 bulan terakhir")
                    Spacer(Modifier.weight(1f))
                    LegendDot(electricBlue, "Masuk"); Spacer(Modifier.width(10.dp)); LegendDot(gold, "Keluar")
                }
                Spacer(Modifier.height(18.dp))
                CashflowChart(stats)
            }
        }

        item {
            GlassCard(glow = purple) {
                SectionHeader("Tingkat Kolektibilitas Iuran")
                Spacer(Modifier.height(14.dp))
                // The target is the dues amount multiplied by the student count, with the count
                // widened to Long before the multiplication.
                val totalTarget = data.settings.duesAmount * data.students.size.toLong()
                // Capping collected at the target keeps the progress fraction at or below 1. For
                // example, target 300000 and collected 450000 give a full bar.
                val collected = totalDuesIncome(data).coerceAtMost(totalTarget)
                // A zero or negative target, such as no students or zero dues, gives 0f instead of
                // dividing by zero, which for floats would give NaN or infinity.
                val fraction = if (totalTarget <= 0) 0f else collected.toFloat() / totalTarget.toFloat()
                PremiumProgress(progress = fraction, modifier = Modifier.fillMaxWidth(), color = emerald)
                Spacer(Modifier.height(8.dp))
                // The amount shown is the uncapped dues income, so it can exceed the target while
                // the percentage stops at 100. toInt truncates, so 0.666 shows as 66%.
                Text("${formatRupiah(totalDuesIncome(data))} terkumpul dari target ${formatRupiah(totalTarget)} (${(fraction * 100).toInt()}%)",
                    style = MaterialTheme.typography.labelSmall, color = textSecondary)
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    LegendDot(emerald, "Lunas: $lunas")
                    LegendDot(gold, "Sebagian: $sebagian")
                    LegendDot(rose, "Belum: $belum")
                }
            }
        }

        item {
            GlassCard(glow = rose) {
                SectionHeader("Pengeluaran per Kategori")
                Spacer(Modifier.height(16.dp))
                // With no expenses at all, a placeholder text replaces the donut and legend.
                if (expenseByCat.isEmpty()) {
                    Text("Belum ada pengeluaran tercatat.", style = MaterialTheme.typography.bodySmall, color = textTertiary)
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Donut slices and legend rows use the same index into the sorted list, so
                        // each slice's color matches its legend dot. The center shows the number
                        // of categories, not an amount.
                        DonutChart(
                            entries = expenseByCat.mapIndexed { i, e ->
                                DonutEntry(e.second, categoryPalette[i % categoryPalette.size], e.first)
                            },
                            diameter = 130.dp,
                            centerTop = expenseByCat.size.toString(), centerBottom = "kategori"
                        )
                        Spacer(Modifier.width(20.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            expenseByCat.forEachIndexed { i, (cat, amt) ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    LegendDot(categoryPalette[i % categoryPalette.size], cat)
                                    Spacer(Modifier.width(8.dp))
                                    Text(formatRupiah(amt), style = MaterialTheme.typography.labelSmall,
                                        color = textPrimary, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }

        item {
            GlassCard(glow = electricBlue) {
                SectionHeader("Rincian Bulanan")
                Spacer(Modifier.height(8.dp))
                // Iterates the same stats list backwards, so this card runs in the opposite order
                // to the chart.
                stats.reversed().forEach { m ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.clip(RoundedCornerShape(10.dp))
                            .background(Color.White.copy(alpha = 0.06f)).padding(horizontal = 10.dp, vertical = 6.dp)) {
                            Text(m.label, style = MaterialTheme.typography.labelMedium,
                                color = textPrimary, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("+${formatRupiah(m.income)}", style = MaterialTheme.typography.labelSmall, color = emerald)
                            // Income always gets a "+" and expense always a "-" in front of the
                            // formatted amounts.
                            Text("-${formatRupiah(m.expense)}", style = MaterialTheme.typography.labelSmall, color = rose)
                        }
                        // Net is income minus expense for that month. Zero counts as non-negative,
                        // so it shows "+" in emerald. For a negative net no sign is added here and
                        // the text depends on how formatRupiah renders negatives.
                        val net = m.income - m.expense
                        Text((if (net >= 0) "+" else "") + formatRupiah(net), style = MaterialTheme.typography.labelLarge,
                            color = if (net >= 0) emerald else rose, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // remember is keyed on data, the three counts and context, so the click lambda is rebuilt
        // only when one of those changes. The report text itself is built only when the lambda
        // runs, at the moment of the tap.
        item {
            // Builds a plain-text summary and opens the system share sheet
            val share = remember(data, lunas, sebagian, belum, context) {
                {
                    val text = buildString {
                        appendLine("📊 LAPORAN KAS KELAS ${data.settings.className}")
                        // The date is read when the button is tapped, not when the screen was
                        // composed.
                        appendLine("Per ${formatDate(System.currentTimeMillis())}")
                        appendLine("──────────────────")
                        appendLine("Saldo Kas: ${formatRupiah(balance(data))}")
                        appendLine("Pemasukan: ${formatRupiah(totalIncome(data))}")
                        // Dues and other income are listed as separate lines under the income
                        // total, each from its own helper.
                        appendLine("  • Iuran siswa: ${formatRupiah(totalDuesIncome(data))}")
                        appendLine("  • Lainnya: ${formatRupiah(totalOtherIncome(data))}")
                        appendLine("Pengeluaran: ${formatRupiah(totalExpense(data))}")
                        appendLine("──────────────────")
                        // The student line reuses the counts from the top of the screen, which are
                        // also keys of the remember above.
                        appendLine("Siswa: ${data.students.size} · Lunas $lunas · Sebagian $sebagian · Belum $belum")
                        appendLine()
                        appendLine("Powered by SampleStudio (SS)")
                    }
                    // createChooser wraps the ACTION_SEND intent, so the system shows its app
                    // picker with this title instead of opening a default handler. The text
                    // travels as EXTRA_TEXT with type text/plain.
                    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text)
                    }, "Bagikan Laporan Kas"))
                }
            }
            GradientButton("BAGIKAN LAPORAN", Modifier.fillMaxWidth(), colors = listOf(blueDeep, purple),
                icon = Icons.Rounded.Share, onClick = share)
        }

        // The trailing spacer leaves empty room below the share button at the end of the list.
        item {
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * A tinted tile showing one label and one rupiah amount. The background is the accent color at 9%
 * alpha, and the caller's modifier is applied first so the weight from the row is kept.
 */
@Composable
private fun ReportMini(label: String, value: Long, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier.clip(RoundedCornerShape(14.dp)).background(color.copy(alpha = 0.09f))
        .padding(horizontal = 12.dp, vertical = 12.dp)) {
        // maxLines = 1 on both texts keeps the tiles in a row at equal height when a label or
        // amount is too long for half the width.
        Text(label, style = MaterialTheme.typography.labelSmall, color = textTertiary, maxLines = 1)
        Spacer(Modifier.height(4.dp))
        Text(formatRupiah(value), style = MaterialTheme.typography.labelLarge, color = color,
            fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
