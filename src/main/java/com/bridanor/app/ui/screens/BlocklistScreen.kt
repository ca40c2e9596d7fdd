/*
 * Shows a scrolling screen for managing ad blocking. It has one card per blocking category with an
 * on/off switch, then the user's custom blocked domains and whitelisted domains, each list with an
 * add button and a remove button per row. All state is read from AdBlockViewModel.uiState, and
 * every action is passed to the view model instead of changing the lists here. The screen
 * therefore only changes after the view model emits new state. Two remembered flags decide whether
 * an add-domain dialog is open; AddDomDlg checks the typed text and returns a trimmed domain,
 * which the caller forwards before clearing its flag.
 */
package com.bridanor.app.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AdsClick
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bridanor.app.data.AdDomains
import com.bridanor.app.data.BlockCategory
import com.bridanor.app.ui.components.CleanCard
import com.bridanor.app.ui.theme.ShieldPurple
import com.bridanor.app.ui.theme.ShieldTeal
import com.bridanor.app.ui.theme.shieldBlue
import com.bridanor.app.ui.theme.shieldGreen
import com.bridanor.app.ui.theme.shieldOrange
import com.bridanor.app.ui.theme.shieldRed
import com.bridanor.app.viewmodel.AdBlockViewModel

@Composable
fun BlocklistScreen(viewModel: AdBlockViewModel) {
    // collectAsState recomposes the whole screen each time the view model's state flow emits a new
    // value.
    val uiState by viewModel.uiState.collectAsState()
    // These flags are local UI state only; setting one to true composes the matching AddDomDlg
    // below the list.
    var showAddBlocked by remember { mutableStateOf(false) }
    var showAddWhitelist by remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Text(
                "Blocklist Categories",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 4.dp)
            )
        }

        // One card per enum entry, in declaration order. A category missing from categoryStates
        // reads as null, and "== true" turns that into off. The domain count is the size of
        // AdDomains' list for that category, fetched again on each composition.
        items(BlockCategory.entries.toList()) { category ->
            CatCard(
                category,
                uiState.categoryStates[category] == true,
                AdDomains.getDomainsByCategory(category).size
            ) { viewModel.toggleCategory(category) }
        }

        item {
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Custom Blocked Domains", style = MaterialTheme.typography.titleMedium)
                FilledTonalIconButton(onClick = { showAddBlocked = true }) {
                    Icon(Icons.Filled.Add, "Add")
                }
            }
        }

        // An empty collection gets one placeholder item, so the section header is still followed
        // by a visible row.
        if (uiState.customBlockedDomains.isEmpty()) {
            item { EmptyDom("No custom blocked domains") }
        } else {
            // toList copies the collection for items(), so rows follow its iteration order. No
            // keys are given, so rows are tracked by position, not by domain.
            items(uiState.customBlockedDomains.toList()) { domain ->
                DomChip(domain, true) { viewModel.removeCustomDomain(domain) }
            }
        }

        item {
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Whitelisted Domains", style = MaterialTheme.typography.titleMedium)
                FilledTonalIconButton(onClick = { showAddWhitelist = true }) {
                    Icon(Icons.Filled.Add, "Add")
                }
            }
        }

        if (uiState.customWhitelistDomains.isEmpty()) {
            item { EmptyDom("No whitelisted domains yet") }
        } else {
            items(uiState.customWhitelistDomains.toList()) { domain ->
                DomChip(domain, false) { viewModel.removeWhitelistDomain(domain) }
            }
        }

        item { Spacer(Modifier.height(32.dp)) }
    }

    // Both dialogs are composed outside the LazyColumn. On Add, the domain goes to the view model
    // first and then the flag closes the dialog. On dismiss or Cancel, the dialog closes without
    // adding anything.
    if (showAddBlocked) {
        AddDomDlg("Block Domain", { showAddBlocked = false }) { domain ->
            viewModel.addCustomDomain(domain); showAddBlocked = false
        }
    }
    if (showAddWhitelist) {
        AddDomDlg("Whitelist Domain", { showAddWhitelist = false }) { domain ->
            viewModel.addWhitelistDomain(domain); showAddWhitelist = false
        }
    }
}

@Composable
fun CatCard(cat: BlockCategory, enabled: Boolean, count: Int, onToggle: () -> Unit) {
    // This when has no else branch, so adding a BlockCategory entry stops compilation here and at
    // the color mapping below until the new entry is mapped.
    val icon = when (cat) {
        BlockCategory.AD_NETWORKS -> Icons.Filled.AdsClick
        BlockCategory.TRACKERS -> Icons.Filled.Analytics
        BlockCategory.BANNER_ADS -> Icons.Filled.ViewCarousel
        BlockCategory.VIDEO_ADS -> Icons.Filled.SmartDisplay
        BlockCategory.POPUP_REDIRECTS -> Icons.Filled.OpenInBrowser
        BlockCategory.MALWARE -> Icons.Filled.BugReport
    }
    val color = when (cat) {
        BlockCategory.AD_NETWORKS -> shieldBlue
        BlockCategory.TRACKERS -> ShieldTeal
        BlockCategory.BANNER_ADS -> shieldOrange
        BlockCategory.VIDEO_ADS -> shieldRed
        BlockCategory.POPUP_REDIRECTS -> ShieldPurple
        // MALWARE uses a literal color, while the other categories use theme colors.
        BlockCategory.MALWARE -> Color(0xFFD32F2F)
    }
    // Disabled cards fade to a translucent surfaceVariant, and the animation below blends between
    // the two backgrounds over 300 ms when the state flips.
    val bg = if (enabled) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    val animBg by animateColorAsState(bg, tween(300), label = "cc")

    CleanCard(Modifier.fillMaxWidth(), animBg, 18.dp) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(42.dp).clip(CircleShape).background(color.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(22.dp), color)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(cat.displayName, style = MaterialTheme.typography.titleSmall)
                Text("${cat.description} • $count domains", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The new checked value is ignored, and onToggle is called instead. The switch
            // position therefore comes only from "enabled": it moves only after the view model
            // reports the changed category state.
            Switch(checked = enabled, onCheckedChange = { onToggle() },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = color))
        }
    }
}

@Composable
fun EmptyDom(msg: String) {
    // The placeholder uses the same faded background as a disabled category card.
    CleanCard(Modifier.fillMaxWidth(), MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f), 14.dp) {
        Text(msg, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun DomChip(domain: String, blocked: Boolean, onRemove: () -> Unit) {
    // "blocked" picks red with a warning icon or green with a check icon. Which list the row is
    // removed from is decided only by the onRemove callback the caller passes.
    val color = if (blocked) shieldRed else shieldGreen
    CleanCard(Modifier.fillMaxWidth(), color.copy(alpha = 0.07f), 12.dp) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(if (blocked) Icons.Filled.Warning else Icons.Filled.CheckCircle, null, Modifier.size(18.dp), color)
            Spacer(Modifier.width(10.dp))
            Text(domain, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // The remove button is shrunk to 32 dp so the row stays compact; its click goes
            // straight to onRemove.
            IconButton(onRemove, Modifier.size(32.dp)) {
                Icon(Icons.Filled.Close, "Remove", Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun AddDomDlg(title: String, onDismiss: () -> Unit, onAdd: (String) -> Unit) {
    // The text and the error flag live only while the dialog is composed. The caller drops the
    // dialog from composition when it closes, so each reopen starts with an empty field and no
    // error.
    var domain by remember { mutableStateOf("") }
    var invalid by remember { mutableStateOf(false) }
    // Validation requires only non-blank text containing a dot: "ads.example.com" passes, while
    // "localhost" sets invalid. The check runs on the raw text and the trimmed text is passed on,
    // so " a.b " is added as "a.b". Add does not close the dialog itself; the caller does.
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { if (domain.isNotBlank() && domain.contains(".")) onAdd(domain.trim()) else invalid = true }) { Text("Add") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column {
                Text("Enter domain (e.g. ads.example.com)", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(10.dp))
                // Any edit clears the error flag, so the red state lasts only until the user types
                // again.
                OutlinedTextField(domain, { domain = it; invalid = false }, Modifier.fillMaxWidth(),
                    label = { Text("example.com") }, isError = invalid, singleLine = true, shape = RoundedCornerShape(14.dp))
                // The error message appears under the field only after a rejected Add press.
                if (invalid) Text("Enter a valid domain", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        })
}
