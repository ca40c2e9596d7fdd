/*
 * Builds a student's dashboard from an AppData snapshot and the signed-in UserAccount. It finds
 * the student record linked to the account and derives the amount paid, the remaining dues, a
 * progress ratio, the pay status and the student's own payment list. It then stacks cards in a
 * ResponsiveColumn: a personal header, then either a warning for an unlinked account or the
 * progress and history cards, then class cash info, up to three announcements and a footer card.
 * MiniStat and InfoRow are private layout pieces used only by this screen. Every value is
 * recomputed from data on each recomposition, and nothing here is stored or changed.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.Announcement
import com.bridanor.app.data.AppData
import com.bridanor.app.data.PayStatus
import com.bridanor.app.data.UserAccount
import com.bridanor.app.data.balance
import com.bridanor.app.data.formatDate
import com.bridanor.app.data.formatRupiah
import com.bridanor.app.data.statusOf
import com.bridanor.app.data.totalPaid
import com.bridanor.app.ui.components.AnimatedCounter
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.InitialsAvatar
import com.bridanor.app.ui.components.PoweredByCard
import com.bridanor.app.ui.components.PremiumProgress
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.RoleBadge
import com.bridanor.app.ui.components.SectionHeader
import com.bridanor.app.ui.components.StatusChip
import com.bridanor.app.ui.theme.electricBlue as ElectricBlue
import com.bridanor.app.ui.theme.emerald as Emerald
import com.bridanor.app.ui.theme.gold as Gold
import com.bridanor.app.ui.theme.Purple
import com.bridanor.app.ui.theme.rose as Rose
import com.bridanor.app.ui.theme.textPrimary as TextPrimary
import com.bridanor.app.ui.theme.textSecondary as TextSecondary
import com.bridanor.app.ui.theme.textTertiary as TextTertiary

/**
 * Dashboard siswa: menampilkan data pribadi siswa, dan informasi umum
 * (kas kelas, bendahara, pengumuman).
 */
@Composable
fun UserDashboardScreen(data: AppData, user: UserAccount) {
    // find returns the first student whose id equals user.studentId, or null when none matches;
    // every value below that depends on the student falls back when this is null.
    val student = data.students.find { it.id == user.studentId }
    // An unlinked account counts as having paid 0.
    val paid = student?.let { totalPaid(data, it.id) } ?: 0L
    val target = data.settings.duesAmount
    // Clamped so overpayment shows 0 rather than a negative amount; for example, target 50000 and
    // paid 60000 give 0, not -10000.
    val remaining = (target - paid).coerceAtLeast(0L)
    // A target of zero or less counts as fully paid, which also avoids dividing by zero. The ratio
    // is not clamped here, so paid 60000 against 50000 gives 1.2. PremiumProgress gets this raw
    // value, and only the percentage text clamps it.
    val progress = if (target <= 0L) 1f else (paid.toFloat() / target.toFloat())
    // status is null only when no student is linked, and a null status hides the StatusChip in the
    // header.
    val status = student?.let { statusOf(data, it.id) }
    // The student's payments, newest first; orEmpty turns the null result for an unlinked account
    // into an empty list.
    val myPayments = student?.let { s ->
        data.payments.filter { it.studentId == s.id }.sortedByDescending { it.date }
    }.orEmpty()
    // Pinned announcements come first, because true sorts above false when descending, and newer
    // dates come first within each group. Only three are kept, so one old pinned item still leads
    // two newer unpinned ones.
    val announcements = data.announcements
        .sortedWith(compareByDescending<Announcement> { it.pinned }.thenByDescending { it.date })
        .take(3)

    // Each item block below is one entry of the column, shown in the order written.
    ResponsiveColumn {
        // ─── Hero pribadi ───
        item {
            GlassCard(glow = Purple, padding = PaddingValues(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    InitialsAvatar(user.name, size = 62.dp, gradient = listOf(Purple, ElectricBlue))
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(user.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, color = TextPrimary)
                        Text("@${user.username}", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RoleBadge("SISWA")
                            // The NIS label and its spacer sit inside the same condition, so no
                            // gap is left when the account is unlinked or the NIS is blank.
                            if (student != null && student.nis.isNotBlank()) {
                                Spacer(Modifier.width(8.dp))
                                Text("NIS ${student.nis}", style = MaterialTheme.typography.labelSmall, color = TextTertiary)
                            }
                        }
                    }
                    status?.let { StatusChip(it) }
                }
            }
        }

        // An unlinked account gets this warning instead of the personal progress and history
        // cards, while the general class info and announcements below still show.
        if (student == null) {
            item {
                GlassCard(glow = Rose) {
                    Text("Akun siswa ini belum ditautkan ke data siswa. Minta admin untuk menautkan nama Anda di menu Pengguna.",
                        color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
        } else {
            // ─── Kartu progres pembayaran pribadi ───
            item {
                // LUNAS glows emerald and SEBAGIAN glows gold; any other status falls to rose.
                GlassCard(glow = when (status) { PayStatus.LUNAS -> Emerald; PayStatus.SEBAGIAN -> Gold; else -> Rose }) {
                    Text("STATUS KAS SAYA", style = MaterialTheme.typography.labelSmall, color = TextSecondary, letterSpacing = 2.sp)
                    Spacer(Modifier.height(12.dp))
                    // The bar is emerald only for LUNAS, so a partial or unpaid state both draw it
                    // in gold.
                    PremiumProgress(progress, Modifier.fillMaxWidth(),
                        color = if (status == PayStatus.LUNAS) Emerald else Gold)
                    Spacer(Modifier.height(8.dp))
                    // The percentage is clamped to 0..1 and then truncated, so 0.999 shows 99% and
                    // 1.2 shows 100%.
                    Text("${(progress.coerceIn(0f, 1f) * 100).toInt()}% dari nominal iuran",
                        style = MaterialTheme.typography.labelSmall, color = TextTertiary)
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The three tiles share the row equally through weight(1f).
                        MiniStat("Nominal Iuran", target, ElectricBlue, Modifier.weight(1f))
                        MiniStat("Sudah Dibayar", paid, Emerald, Modifier.weight(1f))
                        // Sisa stays rose while any amount is left and turns emerald at exactly
                        // zero.
                        MiniStat("Sisa", remaining, if (remaining > 0) Rose else Emerald, Modifier.weight(1f))
                    }
                }
            }

            // ─── Riwayat pembayaran pribadi ───
            item {
                GlassCard(glow = ElectricBlue) {
                    // The subtitle counts every payment the student has, while the list below
                    // shows at most ten.
                    SectionHeader(title = "Riwayat Pembayaran Saya", subtitle = "${myPayments.size} transaksi")
                    Spacer(Modifier.height(6.dp))
                    if (myPayments.isEmpty()) {
                        EmptyState(Icons.Rounded.ReceiptLong, "Belum ada pembayaran",
                            "Pembayaran yang dicatat admin akan tampil di sini.")
                    } else {
                        // Only the ten newest payments are drawn, because myPayments is already
                        // sorted newest first.
                        myPayments.take(10).forEachIndexed { idx, p ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Emerald.copy(alpha = 0.14f)),
                                    contentAlignment = Alignment.Center) {
                                    Icon(Icons.Rounded.Payments, null, Modifier.size(17.dp), tint = Emerald)
                                }
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(p.method, style = MaterialTheme.typography.bodyMedium, color = TextPrimary, fontWeight = FontWeight.SemiBold)
                                    // The note is added after a separator only when it is not
                                    // blank; otherwise just the date shows.
                                    Text(formatDate(p.date) + (if (p.note.isBlank()) "" else " · ${p.note}"),
                                        style = MaterialTheme.typography.labelSmall, color = TextTertiary,
                                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                                Text("+${formatRupiah(p.amount)}", style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.Bold, color = Emerald)
                            }
                            // A divider goes between rows but not after the last one. The last
                            // index comes from the same take(10) slice being drawn, so with 12
                            // payments it is 9 and dividers follow rows 0 to 8.
                            if (idx != myPayments.take(10).lastIndex) {
                                Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.05f)))
                            }
                        }
                    }
                }
            }
        }

        // ─── Info umum (read-only): kas kelas, bendahara, pengumuman ───
        item {
            GlassCard(glow = Gold) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Info, null, Modifier.size(18.dp), tint = Gold)
                    Spacer(Modifier.width(8.dp))
                    SectionHeader(title = "Informasi Kas Kelas")
                }
                Spacer(Modifier.height(14.dp))
                // A blank class name or treasurer shows "-", while the period below is shown as
                // stored with no such fallback.
                InfoRow("Kelas", data.settings.className.ifBlank { "-" })
                InfoRow("Bendahara", data.settings.treasurer.ifBlank { "-" })
                InfoRow("Periode Iuran", data.settings.period)
                InfoRow("Nominal Iuran", formatRupiah(data.settings.duesAmount))
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.AccountBalanceWallet, null, Modifier.size(18.dp), tint = Gold)
                    Spacer(Modifier.width(8.dp))
                    Text("Saldo Kas Kelas", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                    Spacer(Modifier.weight(1f))
                    // This is the whole class balance from balance(data), not the student's own
                    // total.
                    AnimatedCounter(balance(data), style = MaterialTheme.typography.titleMedium, color = Gold)
                }
            }
        }

        item {
            GlassCard(glow = Purple) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Campaign, null, Modifier.size(18.dp), tint = Purple)
                    Spacer(Modifier.width(8.dp))
                    SectionHeader(title = "Pengumuman")
                }
                Spacer(Modifier.height(8.dp))
                // The empty state shows only when there are no announcements at all, since the
                // list was only capped at three.
                if (announcements.isEmpty()) {
                    EmptyState(Icons.Rounded.Campaign, "Belum ada pengumuman", "Pengumuman dari admin akan tampil di sini.")
                } else {
                    announcements.forEach { a ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                if (a.pinned) {
                                    Icon(Icons.Rounded.PushPin, null, Modifier.size(14.dp), tint = Gold)
                                    Spacer(Modifier.width(6.dp))
                                }
                                Text(a.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis, color = TextPrimary)
                            }
                            Spacer(Modifier.height(2.dp))
                            // Each message is cut to three lines with an ellipsis, which keeps
                            // every entry short on the dashboard.
                            Text(a.message, style = MaterialTheme.typography.bodySmall, color = TextSecondary,
                                maxLines = 3, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(4.dp))
                            Text(formatDate(a.date), style = MaterialTheme.typography.labelSmall, color = TextTertiary)
                        }
                    }
                }
            }
        }

        // A closing footer card is always the last entry, whether or not the account is linked.
        item { PoweredByCard() }
    }
}

/**
 * A tinted rounded tile with a one-line label and an amount formatted by formatRupiah. The amount
 * is ellipsized because each tile gets only a third of the row width.
 */
@Composable
private fun MiniStat(label: String, value: Long, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(color.copy(alpha = 0.09f))
            .padding(horizontal = 10.dp, vertical = 12.dp),
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = TextTertiary, maxLines = 1)
        Spacer(Modifier.height(4.dp))
        Text(formatRupiah(value), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold,
            color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * One label and value line. The fixed 120dp label width lines the values up across rows, and Top
 * alignment keeps the label at the first line when a long value wraps.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.Top) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = TextTertiary, modifier = Modifier.width(120.dp))
        Text(value, style = MaterialTheme.typography.bodySmall, color = TextPrimary, fontWeight = FontWeight.SemiBold)
    }
}
