/*
 * Shows the installed apps from the view model's library state as a list the user can search and
 * filter, in which apps can be selected, launched or expanded into a detail card. LibraryScreen
 * collects that state and sends query, filter, refresh and selection events back to
 * TurboViewModel. Its only local state is which app's detail card is open. AppSelectorRow and
 * AppDetailCard just read an InstalledApp and report clicks through callbacks, and FilterChipTab
 * draws one tab. The context from LocalContext goes to openUsageAccess and launchApp.
 */
package com.bridanor.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bridanor.app.data.AppCatalog
import com.bridanor.app.data.AppFilter
import com.bridanor.app.data.InstalledApp
import com.bridanor.app.ui.components.AppIconImage
import com.bridanor.app.ui.theme.turboBlue
import com.bridanor.app.ui.theme.turboCyan
import com.bridanor.app.viewmodel.TurboViewModel

@Composable
fun LibraryScreen(viewModel: TurboViewModel) {
    // Collection pauses while the lifecycle is below STARTED, and each new state emitted while
    // collecting triggers a recomposition.
    val state by viewModel.library.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Holds at most one app. Later checks compare packageName, not object identity, so a refresh
    // that yields new InstalledApp instances keeps the same package's card open. `remember` keeps
    // it across recompositions but not across configuration changes.
    var detail by remember { mutableStateOf<InstalledApp?>(null) }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text("App Selector", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        // "added" counts entries in state.selected and "shown" counts state.visible, so five
        // selected packages and forty visible rows read "5 added • 40 shown".
        Text(
            "${state.selected.size} added • ${state.visible.size} shown",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(10.dp))

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The field is controlled: every keystroke goes to setQuery, and the field displays
            // only the query the view model writes back into state.
            OutlinedTextField(
                value = state.query,
                onValueChange = viewModel::setQuery,
                modifier = Modifier.weight(1f),
                placeholder = { Text("Search apps") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = turboCyan,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                ),
                trailingIcon = {
                    if (state.query.isNotEmpty()) {
                        // The clear button exists only while the query is non-empty and resets it
                        // through the same setQuery path as typing.
                        IconButton(onClick = { viewModel.setQuery("") }) {
                            Icon(Icons.Default.Close, null)
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            )
            // Rescanning is left to the view model; this screen only reacts to the loading, error
            // and apps values it publishes.
            IconButton(onClick = { viewModel.refreshApps() }) {
                Icon(Icons.Default.Refresh, "Refresh")
            }
        }

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A tab is highlighted when state.filter equals its value, so exactly one of the three
            // lights up whenever the filter is ALL, SYSTEM or USER.
            FilterChipTab("ALL", state.filter == AppFilter.ALL) { viewModel.setFilter(AppFilter.ALL) }
            FilterChipTab("SYSTEM", state.filter == AppFilter.SYSTEM) { viewModel.setFilter(AppFilter.SYSTEM) }
            FilterChipTab("USER", state.filter == AppFilter.USER) { viewModel.setFilter(AppFilter.USER) }
        }

        // The banner stays up while usageGranted is false, and tapping anywhere on it hands the
        // current context to openUsageAccess.
        if (!state.usageGranted) {
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(turboBlue.copy(alpha = 0.12f))
                    .clickable { openUsageAccess(context) }
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Info, null, tint = turboCyan, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Grant usage access to read real data size for each app.", fontSize = 12.sp, modifier = Modifier.weight(1f))
            }
        }

        Spacer(Modifier.height(8.dp))

        // Branch order matters. Loading hides everything else. The error view appears only when no
        // apps are loaded at all, so an error with a previous list still falls through to the
        // list. An empty visible list shows the filter message.
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = turboCyan)
                    Spacer(Modifier.height(10.dp))
                    Text("Scanning installed apps…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            state.error != null && state.apps.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Each read of `state` goes through the delegate, so the compiler cannot
                    // smart-cast error to non-null after the check above; the elvis supplies a
                    // fallback.
                    Text(state.error ?: "Error", fontWeight = FontWeight.SemiBold)
                    TextButton(onClick = viewModel::refreshApps) { Text("Retry") }
                }
            }
            state.visible.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No apps match this filter.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
                    // Keying by packageName keeps row identity and scroll position steady when the
                    // list is rebuilt. LazyColumn requires keys to be unique, so two visible
                    // entries with the same packageName would throw.
                    items(state.visible, key = { it.packageName }) { app ->
                        AppSelectorRow(
                            app = app,
                            checked = app.packageName in state.selected,
                            onChecked = { viewModel.toggleSelected(app.packageName, it) },
                            onInfo = { detail = if (detail?.packageName == app.packageName) null else app },
                            onPlay = { launchApp(context, app.packageName) },
                        )
                        // The card is emitted in the same lazy item, directly under its row.
                        // Tapping info on the open app sets detail to null and closes it. Tapping
                        // info on another app moves the single open card there.
                        AnimatedVisibility(visible = detail?.packageName == app.packageName) {
                            AppDetailCard(app)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FilterChipTab(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selected tabs use turboBlue with white text and the rest use theme surface colors, so the
    // highlight does not depend on the light or dark theme.
    val bg = if (selected) turboBlue else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    Box(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(label, color = fg, fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
}

@Composable
private fun AppSelectorRow(
    app: InstalledApp,
    checked: Boolean,
    onChecked: (Boolean) -> Unit,
    onInfo: () -> Unit,
    onPlay: () -> Unit,
) {
    // Tapping the row calls onChecked(!checked), and the Checkbox passes its new value to the same
    // callback, so both routes send one toggle to the view model.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onChecked(!checked) }
            .padding(horizontal = 2.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIconImage(app.packageName, size = 42.dp, corner = 10.dp)
        Spacer(Modifier.width(10.dp))

        // The weight gives the text column whatever width remains after the icon, buttons and
        // checkbox, so a long label ellipsizes instead of pushing the controls off screen.
        Column(Modifier.weight(1f)) {
            Text(app.label, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row {
                // The weighted type label takes the row's free width, pushing the size text to the
                // right edge; the line below does the same with the data size.
                Text(if (app.isSystem) "SYSTEM" else "USER", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, modifier = Modifier.weight(1f))
                Text("SIZE : ${AppCatalog.formatBytes(app.apkBytes)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
            Row {
                // The row shows totalDataBytes, while the detail card shows dataBytes and
                // cacheBytes separately; all go through the same formatBytes.
                Text("DATA SIZE : ${AppCatalog.formatBytes(app.totalDataBytes)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, modifier = Modifier.weight(1f))
                Text("INSTALL : ${AppCatalog.formatInstallDate(app.installTime)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }

        // These buttons handle their own clicks, so Play and Info do not also toggle the row's
        // selection.
        IconButton(onClick = onPlay, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.PlayArrow, "Play", tint = MaterialTheme.colorScheme.primary)
        }
        IconButton(onClick = onInfo, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Default.Info, "App info")
        }
        Checkbox(
            checked = checked,
            onCheckedChange = onChecked,
            colors = CheckboxDefaults.colors(
                checkedColor = turboCyan,
                uncheckedColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        )
    }
}

@Composable
private fun AppDetailCard(app: InstalledApp) {
    // The first padding is outside the border, indenting the card under the row's text rather than
    // the icon (row padding 2 + icon 42 + spacer 10 = 54dp, versus 52 here). The last padding is
    // inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 52.dp, end = 8.dp, bottom = 10.dp)
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .padding(12.dp),
    ) {
        Text(app.packageName, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The version line is left out when versionName is empty or whitespace, so the card
        // shrinks instead of showing "Version ".
        if (app.versionName.isNotBlank()) Text("Version ${app.versionName}", fontSize = 12.sp)
        Text(
            "APK ${AppCatalog.formatBytes(app.apkBytes)}  •  Data ${AppCatalog.formatBytes(app.dataBytes)}  •  Cache ${AppCatalog.formatBytes(app.cacheBytes)}",
            fontSize = 12.sp,
        )
        // lastUpdateTime uses the same formatter as the install date on the row, so both dates
        // appear in one format.
        Text("Updated ${AppCatalog.formatInstallDate(app.lastUpdateTime)}", fontSize = 12.sp)
    }
}
