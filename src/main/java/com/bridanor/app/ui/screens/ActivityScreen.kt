/*
 * Shows the DNS activity screen: it collects the view model's UI state, works out today's and
 * all-time counts and a block rate, and lists recent log entries under a filter. ActivityScreen
 * does all the derivation, then hands finished values to the small composables below, which only
 * draw. The selected tab is the one piece of screen-local state, and it decides which log list
 * feeds the lazy rows. formatNumber shortens the counts shown in the stat cards and the legend.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bridanor.app.data.BlockLogEntry
import com.bridanor.app.ui.components.CleanCard
import com.bridanor.app.ui.theme.shieldBlue
import com.bridanor.app.ui.theme.shieldGreen
import com.bridanor.app.ui.theme.shieldOrange
import com.bridanor.app.ui.theme.shieldRed
import com.bridanor.app.viewmodel.AdBlockViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ActivityScreen(viewModel: AdBlockViewModel) {
    // Every new emission of uiState recomposes this function, so each value derived below is
    // recomputed from the latest state.
    val state by viewModel.uiState.collectAsState()
    // Tab indices are 0 for All, 1 for Blocked and 2 for Allowed. remember keeps the choice across
    // recompositions, but it resets to All once the screen leaves composition.
    var tab by remember { mutableIntStateOf(0) }
    val totalReqs = state.totalBlocked + state.totalAllowed
    // The zero check avoids dividing by zero before any request is counted. For example, 30
    // blocked and 70 allowed gives 0.3.
    val blockRate = if (totalReqs > 0) state.totalBlocked.toFloat() / totalReqs else 0f
    val todayTotal = state.blockedToday + state.allowedToday
    // This merged list is built on every recomposition, even while a narrower tab is selected, and
    // it is ordered newest first.
    val allLogs = (state.recentBlocked + state.recentAllowed).sortedByDescending { it.timestamp }
    // Any tab value other than 1 or 2 falls through to the merged list.
    val logs = when (tab) { 1 -> state.recentBlocked.sortedByDescending { it.timestamp }; 2 -> state.recentAllowed.sortedByDescending { it.timestamp }; else -> allLogs }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { Spacer(Modifier.height(8.dp)) }

        // Mini stat cards
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                MiniStat(Modifier.weight(1f), Icons.Default.Block, "Blocked Today", formatNumber(state.blockedToday), shieldRed)
                MiniStat(Modifier.weight(1f), Icons.Default.CheckCircle, "Allowed Today", formatNumber(state.allowedToday), shieldGreen)
                MiniStat(Modifier.weight(1f), Icons.Default.TrendingUp, "Total Today", formatNumber(todayTotal), shieldBlue)
            }
            Spacer(Modifier.height(8.dp))
        }

        // Block rate card
        item {
            CleanCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Speed, null, Modifier.size(22.dp), MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                        Text("Block Rate", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.weight(1f))
                        // toInt truncates instead of rounding, so a rate of 0.297 shows 29%. Green
                        // needs a rate strictly above 0.3, so exactly 30% shows orange, the same
                        // as the bar below.
                        Text("${(blockRate * 100).toInt()}%", color = if (blockRate > 0.3f) shieldGreen else shieldOrange, style = MaterialTheme.typography.headlineSmall)
                    }
                    Spacer(Modifier.height(10.dp))
                    // The progress is read through a lambda and takes the same 0 to 1 ratio as the
                    // percentage text.
                    LinearProgressIndicator(
                        progress = { blockRate }, Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
                        color = if (blockRate > 0.3f) shieldGreen else shieldOrange,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant, strokeCap = StrokeCap.Round
                    )
                    Spacer(Modifier.height(8.dp))
                    // The legend shows all-time totals, while the mini cards above show only
                    // today's counts.
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Dot(shieldRed, "Blocked: ${formatNumber(state.totalBlocked)}")
                        Dot(shieldGreen, "Allowed: ${formatNumber(state.totalAllowed)}")
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // Tabs
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Tapping a chip writes tab, which triggers a recomposition that reselects logs.
                FilterChip(tab == 0, { tab = 0 },
                    label = { Text("All") },
                    leadingIcon = { if (tab == 0) Icon(Icons.Default.FilterList, null, Modifier.size(16.dp)) },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = MaterialTheme.colorScheme.primaryContainer)
                )
                FilterChip(tab == 1, { tab = 1 },
                    label = { Text("Blocked (${state.recentBlocked.size})") },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = shieldRed.copy(.15f))
                )
                FilterChip(tab == 2, { tab = 2 },
                    label = { Text("Allowed (${state.recentAllowed.size})") },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = shieldGreen.copy(.15f))
                )
            }
            Spacer(Modifier.height(4.dp))
        }

        // An empty list on any tab shows the same placeholder. The key joins domain and timestamp
        // so the lazy list keeps each row's identity as newer entries push in at the top.
        if (logs.isEmpty()) { item { EmptyLog() } }
        else items(logs, key = { "${it.domain}_${it.timestamp}" }) { LogRow(it) }
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/**
 * Draws one compact stat card. The caller passes the modifier so the three cards in a row can
 * share the width through weight.
 */
@Composable
fun MiniStat(
    modifier: Modifier,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    value: String,
    color: Color,
) {
    CleanCard(modifier) {
        Column(
            Modifier.fillMaxWidth().padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(icon, null, Modifier.size(20.dp), color)
            Spacer(Modifier.height(4.dp))
            Text(value, style = MaterialTheme.typography.titleMedium)
            // maxLines keeps the label to one line so the three cards in the row stay the same
            // height.
            Text(label, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1)
        }
    }
}

/**
 * Draws a legend entry: an 8 dp circle in the given colour followed by a caption.
 */
@Composable
fun Dot(color: Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(4.dp))
        Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Placeholder shown in place of log rows when the selected list is empty.
 */
@Composable
fun EmptyLog() {
    Column(Modifier.fillMaxWidth().padding(vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer.copy(.4f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.Timeline, null, Modifier.size(36.dp), MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.height(16.dp))
        Text("No Activity Yet", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Text("Enable protection to see DNS activity",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun LogRow(log: BlockLogEntry) {
    // The formatter is remembered per row so it is not rebuilt on every recomposition. It uses the
    // device locale and time zone and a 24-hour clock.
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    // This one colour drives the row's faint background, the icon circle, the icon and the status
    // label.
    val color = if (log.wasBlocked) shieldRed else shieldGreen
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(.05f))
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon circle is more opaque than the row background (0.12 against 0.05), so the icon
        // stands out against the row.
        Box(Modifier.size(28.dp).clip(CircleShape).background(color.copy(.12f)), contentAlignment = Alignment.Center) {
            Icon(if (log.wasBlocked) Icons.Default.Block else Icons.Default.CheckCircle, null, Modifier.size(14.dp), color)
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the domain column all space left over after the fixed-width icon and
        // status column, so long domains are cut off with an ellipsis rather than pushing the time
        // away.
        Column(Modifier.weight(1f)) {
            Text(log.domain, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                fontWeight = if (log.wasBlocked) FontWeight.Medium else FontWeight.Normal)
            // The category line is dropped entirely when the category is empty, so the domain row
            // stays a single line.
            if (log.category.isNotEmpty()) {
                Text(log.category, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(if (log.wasBlocked) "Blocked" else "Allowed", style = MaterialTheme.typography.labelSmall,
                color = color, fontWeight = FontWeight.Medium)
            // Date takes the entry's timestamp as milliseconds since the epoch before it is
            // formatted.
            Text(timeFormat.format(Date(log.timestamp)), style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// Shortens a count for the stat cards: 950, 1.2K, 3.4M.
fun formatNumber(n: Long): String = when {
    // Locale.US fixes the decimal point regardless of the device locale. One decimal place is
    // kept, so 1_234_567 gives "1.2M". Negative values fall through to plain toString.
    n >= 1_000_000 -> String.format(Locale.US, "%.1fM", n / 1_000_000.0)
    n >= 1_000 -> String.format(Locale.US, "%.1fK", n / 1_000.0)
    else -> n.toString()
}
