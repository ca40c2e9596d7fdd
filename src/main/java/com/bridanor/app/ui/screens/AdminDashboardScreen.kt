/*
 * Builds the admin home screen from one AppData snapshot and the signed-in UserAccount, deriving
 * every figure inside the composable rather than keeping state of its own. Student status counts
 * and a merged list of the newest payments, incomes and expenses are worked out first. These
 * values then feed a fixed stack of cards: greeting, balance, stat pairs, unpaid summary,
 * cash-flow chart, status donut and recent transactions. The private Tx class lets the three
 * record kinds share one row layout in TxRowView, and LegendRow draws the donut's key. onNavigate
 * is called from one place only, the payment button.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingDown
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.R
import com.bridanor.app.data.AppData
import com.bridanor.app.data.PayStatus
import com.bridanor.app.data.UserAccount
import com.bridanor.app.data.balance
import com.bridanor.app.data.formatDate
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.monthlyStats
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalExpense
import com.bridanor.app.data.totalIncome
import com.bridanor.app.ui.components.AnimatedCounter
import com.bridanor.app.ui.components.CashflowChart
import com.bridanor.app.ui.components.DonutChart
import com.bridanor.app.ui.components.DonutEntry
import com.bridanor.app.ui.components.FloatingImage
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.LegendDot
import com.bridanor.app.ui.components.PremiumProgress
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.SectionHeader
import com.bridanor.app.ui.components.StatCard
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.theme.blueDeep
import com.bridanor.app.ui.theme.electricBlue
import com.bridanor.app.ui.theme.emerald
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.Purple as purple
import com.bridanor.app.ui.theme.rose
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import com.bridanor.app.ui.theme.textTertiary

// ── ADMIN DASHBOARD ────────────────────────────────────────────

/** Satu baris transaksi terbaru: iuran, pemasukan lain, atau pengeluaran. */
private data class Tx(
    val date: Long,
    val title: String,
    val subtitle: String,
    val amount: Long,
    val positive: Boolean,
    val icon: ImageVector
)

/**
 * Draws the whole dashboard; every derived value below is recomputed each time this function
 * recomposes, because none of it is wrapped in remember.
 */
@Composable
fun AdminDashboardScreen(data: AppData, user: UserAccount, onNavigate: (String) -> Unit) {
    val students = data.students
    /**
     * Maps student id to name so payment rows can show who paid without searching the student list
     * for each payment.
     */
    val studentNames = students.associate { it.id to it.name }
    /**
     * Each of these three counts calls statusOf once per student, so statusOf runs three times per
     * student. A student whose status is none of LUNAS, SEBAGIAN or BELUM falls in no count.
     */
    val lunas = students.count { statusOf(data, it.id) == PayStatus.LUNAS }
    val sebagian = students.count { statusOf(data, it.id) == PayStatus.SEBAGIAN }
    val belum = students.count { statusOf(data, it.id) == PayStatus.BELUM }

    /**
     * Merges payments, other incomes and expenses into Tx rows, newest first, and keeps at most
     * eight. For example, 5 payments, 2 incomes and 4 expenses give 11 rows, of which the 8 with
     * the largest dates remain.
     */
    val recentTx = run {
        val list = mutableListOf<Tx>()
        // A payment whose studentId has no entry in studentNames is titled "Iuran · Siswa". The
        // payment method is used as its subtitle.
        data.payments.forEach { list.add(Tx(it.date, "Iuran · ${studentNames[it.studentId] ?: "Siswa"}", it.method, it.amount, true, Icons.Rounded.Payments)) }
        data.incomes.forEach { list.add(Tx(it.date, it.title, it.category, it.amount, true, Icons.AutoMirrored.Rounded.TrendingUp)) }
        // Expenses are the only rows with positive = false, which makes TxRowView tint them rose
        // and prefix a minus sign.
        data.expenses.forEach { list.add(Tx(it.date, it.title, it.category, it.amount, false, Icons.AutoMirrored.Rounded.TrendingDown)) }
        // sortedByDescending is stable, so rows with equal dates keep their insertion order:
        // payments, then incomes, then expenses.
        list.sortedByDescending { it.date }.take(8)
    }

    /**
     * Each item block below is one entry of the column, shown in the order written.
     */
    ResponsiveColumn {
        // Greeting with floating wolf
        item {
            Box {
                Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Selamat datang kembali,", color = textSecondary, style = MaterialTheme.typography.bodySmall)
                        Text(user.name, color = textPrimary, style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The class badge is omitted entirely when className is empty or only
                        // whitespace, so no empty pill is drawn.
                        if (data.settings.className.isNotBlank()) {
                            Spacer(Modifier.height(6.dp))
                            Box(
                                Modifier.clip(RoundedCornerShape(50)).background(purple.copy(alpha = 0.16f))
                                    .padding(horizontal = 12.dp, vertical = 4.dp)
                            ) { Text("Kelas ${data.settings.className}", color = electricBlue, style = MaterialTheme.typography.labelSmall, letterSpacing = 0.8.sp) }
                        }
                    }
                    // The image sits at the end of the row, after the weighted text column has
                    // taken the remaining width. The 8 dp x offset shifts it right of its laid-out
                    // position.
                    FloatingImage(
                        R.drawable.wolf_night,
                        Modifier.size(96.dp).offset(x = 8.dp),
                        drift = 7f, baseAlpha = 0.75f
                    )
                }
            }
        }

        // Cash balance hero card
        item {
            GlassCard(glow = gold, padding = PaddingValues(22.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(40.dp).clip(androidx.compose.foundation.shape.CircleShape)
                            .background(Brush.linearGradient(listOf(gold.copy(alpha = 0.3f), purple.copy(alpha = 0.2f)))),
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Rounded.AccountBalanceWallet, null, Modifier.size(20.dp), tint = gold) }
                    Spacer(Modifier.width(10.dp))
                    Text("TOTAL SALDO KAS", color = textSecondary, style = MaterialTheme.typography.labelSmall, letterSpacing = 2.sp)
                }
                Spacer(Modifier.height(10.dp))
                // Shows the value returned by balance(data) through AnimatedCounter rather than as
                // plain text.
                AnimatedCounter(
                    balance(data),
                    style = MaterialTheme.typography.headlineLarge,
                    color = textPrimary,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(16.dp))
                // The two halves each take weight 1f, so income and expense get equal widths
                // whatever the length of their formatted amounts.
                Row(verticalAlignment = Alignment.Top) {
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Rounded.TrendingUp, null, Modifier.size(16.dp), tint = emerald)
                        Spacer(Modifier.width(6.dp))
                        Column { Text("Pemasukan", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                            Text(formatRupiah(totalIncome(data)), color = emerald, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge) }
                    }
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.AutoMirrored.Rounded.TrendingDown, null, Modifier.size(16.dp), tint = rose)
                        Spacer(Modifier.width(6.dp))
                        Column { Text("Pengeluaran", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                            Text(formatRupiah(totalExpense(data)), color = rose, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge) }
                    }
                }
            }
        }

        // Two stat cards side by side
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // Shows the same totalIncome and totalExpense values as the hero card above, this
                // time as StatCard tiles of equal width.
                StatCard("PEMASUKAN", totalIncome(data), Icons.AutoMirrored.Rounded.TrendingUp, emerald, Modifier.weight(1f))
                StatCard("PENGELUARAN", totalExpense(data), Icons.AutoMirrored.Rounded.TrendingDown, rose, Modifier.weight(1f))
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // For counts, isCurrency = false is passed together with a suffix. In the hero
                // card, by contrast, amounts go through formatRupiah.
                StatCard(
                    "TOTAL SISWA", data.students.size, Icons.Rounded.Groups, electricBlue,
                    Modifier.weight(1f),
                    isCurrency = false, suffix = " siswa"
                )
                StatCard(
                    "SUDAH BAYAR", lunas, Icons.Rounded.CheckCircle, emerald,
                    Modifier.weight(1f),
                    isCurrency = false, suffix = " lunas"
                )
            }
        }

        // Unpaid summary
        item {
            // The glow colour, icon tint and message all switch on belum alone. With zero BELUM
            // students the card turns emerald and shows the all-paid line, whatever the value of
            // sebagian.
            GlassCard(glow = if (belum > 0) rose else emerald, padding = PaddingValues(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.ErrorOutline, null, Modifier.size(20.dp), tint = if (belum > 0) rose else emerald)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        if (belum > 0) "$belum siswa belum bayar · $sebagian sebagian" else "Semua siswa tercatat membayar 🎉",
                        color = textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                Spacer(Modifier.height(12.dp))
                // The empty check keeps an empty class at 0f instead of dividing by zero. For
                // example, 12 LUNAS out of 30 students gives 0.4.
                val fraction = if (data.students.isEmpty()) 0f else lunas.toFloat() / data.students.size
                PremiumProgress(fraction, Modifier.fillMaxWidth(), color = emerald)
                Spacer(Modifier.height(6.dp))
                // toInt truncates rather than rounds: 0.4 shows "40%", while 2 of 3 students
                // (0.666…) shows "66%".
                Text("${(fraction * 100).toInt()}% siswa lunas", color = textTertiary, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(14.dp))
                // The trailing lambda passes the route string "payments" to the caller's
                // onNavigate.
                GradientButton("CATAT PEMBAYARAN", Modifier.fillMaxWidth(),
                    colors = listOf(blueDeep, purple), icon = Icons.Rounded.Payments) { onNavigate("payments") }
            }
        }

        // Cashflow chart
        item {
            GlassCard(glow = electricBlue) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionHeader("Arus Kas", subtitle = "6 bulan terakhir")
                    Spacer(Modifier.weight(1f))
                    LegendDot(electricBlue, "Masuk")
                    Spacer(Modifier.width(10.dp))
                    LegendDot(gold, "Keluar")
                }
                Spacer(Modifier.height(18.dp))
                // monthlyStats is asked for 6 months, matching the "6 bulan terakhir" subtitle in
                // the header above.
                CashflowChart(monthlyStats(data, 6))
            }
        }

        // Payment status donut
        item {
            GlassCard(glow = purple) {
                SectionHeader("Status Pembayaran", subtitle = "Distribusi siswa")
                Spacer(Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The donut takes the same three counts as the legend, converted to Long for
                    // DonutEntry. Its centre shows the total student count, not the sum of the
                    // three slices.
                    DonutChart(
                        entries = listOf(
                            DonutEntry(lunas.toLong(), emerald, "Lunas"),
                            DonutEntry(sebagian.toLong(), gold, "Sebagian"),
                            DonutEntry(belum.toLong(), rose, "Belum")
                        ),
                        diameter = 140.dp,
                        centerTop = "${data.students.size}",
                        centerBottom = "siswa"
                    )
                    Spacer(Modifier.width(22.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // These labels and colours must stay in step with the DonutEntry list
                        // above, so the key matches the slices.
                        LegendRow(emerald, "Lunas", lunas)
                        LegendRow(gold, "Sebagian", sebagian)
                        LegendRow(rose, "Belum Bayar", belum)
                    }
                }
            }
        }

        // Recent transactions
        item {
            GlassCard(glow = electricBlue) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionHeader("Transaksi Terbaru")
                    Spacer(Modifier.weight(1f))
                    Text(
                        "Lihat Laporan",
                        Modifier.clip(RoundedCornerShape(50)).background(electricBlue.copy(alpha = 0.12f))
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                        color = electricBlue, style = MaterialTheme.typography.labelSmall
                    )
                }
                Spacer(Modifier.height(8.dp))
                // With no payments, incomes or expenses at all, recentTx is empty and a
                // placeholder replaces the list.
                if (recentTx.isEmpty()) {
                    EmptyState(Icons.Rounded.ReceiptLong, "Belum ada transaksi", "Catat pembayaran, pemasukan, atau pengeluaran untuk mulai.")
                } else {
                    // A 1 dp line is drawn after every row except the last, so three rows get two
                    // separators.
                    recentTx.forEachIndexed { i, tx ->
                        TxRowView(tx)
                        if (i != recentTx.lastIndex) Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.05f)))
                    }
                }
            }
        }

        // Bottom spacing
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Draws one donut key line: a 10 dp dot in the slice colour, the label, then the count in bold.
 */
@Composable
private fun LegendRow(color: Color, label: String, count: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(10.dp).clip(androidx.compose.foundation.shape.CircleShape).background(color))
        Spacer(Modifier.width(8.dp))
        Text(label, color = textSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(8.dp))
        Text("$count", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Renders one Tx as an icon tile, a title with a subtitle·date line, and a signed amount on the
 * right.
 */
@Composable
private fun TxRowView(tx: Tx) {
    // positive picks both the colour and the sign, so one flag keeps them consistent.
    val tint = if (tx.positive) emerald else rose
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(11.dp)).background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) { Icon(tx.icon, null, Modifier.size(18.dp), tint = tint) }
        Spacer(Modifier.width(12.dp))
        // The middle column takes all width left between the icon tile and the amount. The title
        // is cut to one line with an ellipsis so long titles cannot push the amount off the row.
        Column(Modifier.weight(1f)) {
            Text(tx.title, color = textPrimary, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${tx.subtitle} · ${formatDate(tx.date)}", color = textTertiary, style = MaterialTheme.typography.labelSmall)
        }
        // The sign comes only from tx.positive and is prepended to formatRupiah's output. For
        // example, an expense with amount 50000 shows "-" followed by the formatted 50000.
        Text((if (tx.positive) "+" else "-") + formatRupiah(tx.amount), color = tint, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge)
    }
}
