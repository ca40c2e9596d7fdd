/*
 * Shows an announcement board that every user can read, and lets admins pin, delete and publish
 * announcements. The one composable reads the list from AppData, sorts it for display, and sends
 * every change through KasViewModel calls, so the list on screen changes only when the caller
 * recomposes with new data. Two pieces of remembered local state drive the overlays: a boolean
 * opens the creation bottom sheet, and a nullable announcement opens the delete confirmation. Each
 * completed action reports its outcome through the notify callback.
 */
package com.bridanor.app.ui.screens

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
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.unit.dp

import com.bridanor.app.data.Announcement
import com.bridanor.app.data.AppData
import com.bridanor.app.data.UserAccount
import com.bridanor.app.data.formatDateTime
import com.bridanor.app.ui.components.ConfirmDialog
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.PremiumTextField
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.theme.gold as Gold
import com.bridanor.app.ui.theme.Purple
import com.bridanor.app.ui.theme.PurpleDeep
import com.bridanor.app.ui.theme.SurfaceNavy
import com.bridanor.app.ui.theme.textPrimary as TextPrimary
import com.bridanor.app.ui.theme.textSecondary as TextSecondary
import com.bridanor.app.ui.theme.textTertiary as TextTertiary
import com.bridanor.app.viewmodel.KasViewModel

/**
 * The isAdmin flag alone decides whether the pin, delete and create controls are composed, and
 * non-admins get a different empty-state hint; currentUser is used only to stamp the author name
 * on new announcements.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnnouncementsScreen(vm: KasViewModel, data: AppData, currentUser: UserAccount, isAdmin: Boolean, notify: (String) -> Unit) {
    // True while the creation sheet is composed; the sheet's form state is remembered inside that
    // branch, so closing the sheet discards it.
    var showSheet by remember { mutableStateOf(false) }
    // Holds the announcement waiting for delete confirmation; a non-null value shows the dialog,
    // and both confirm and dismiss reset it to null.
    var deleting by remember { mutableStateOf<Announcement?>(null) }
    // Pinned announcements first, then newest first
    val sorted = data.announcements.sortedWith(compareByDescending<Announcement> { it.pinned }.thenByDescending { it.date })

    Box(Modifier.fillMaxSize()) {
        ResponsiveColumn {
            if (sorted.isEmpty()) {
                item { EmptyState(Icons.Rounded.Campaign,
                    "Belum ada pengumuman",
                    if (isAdmin) "Buat pengumuman untuk seluruh siswa dengan tombol +." else "Pengumuman dari admin akan tampil di sini.") }
            } else {
                items(sorted.size) { idx ->
                    val a = sorted[idx]
                    // Pinned cards glow gold and others purple, which matches the gold pin icon
                    // drawn both before the title and in the admin toggle.
                    val tint = if (a.pinned) Gold else Purple
                    GlassCard(glow = tint, padding = PaddingValues(18.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (a.pinned) {
                                Icon(Icons.Rounded.PushPin, null, Modifier.size(16.dp), Gold)
                                Spacer(Modifier.width(6.dp))
                            }
                            Text(a.title, Modifier.weight(1f), color = TextPrimary,
                                style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            if (isAdmin) {
                                // The notify text reads a.pinned as captured in this composition,
                                // which is before togglePin runs, so tapping a pinned card reports
                                // that the pin was removed.
                                IconButton(onClick = { vm.togglePin(a.id); notify(if (a.pinned) "Sematan dilepas" else "Pengumuman disematkan") },
                                    modifier = Modifier.size(34.dp)) {
                                    Icon(Icons.Rounded.PushPin, "Pin", Modifier.size(17.dp),
                                        tint = if (a.pinned) Gold else TextTertiary)
                                }
                                // Deletion is deferred: this only records the target, and the
                                // ConfirmDialog at the end of the function performs the actual
                                // vm.deleteAnnouncement call.
                                IconButton(onClick = { deleting = a }, modifier = Modifier.size(34.dp)) {
                                    Icon(Icons.Rounded.DeleteOutline, "Hapus", Modifier.size(17.dp), tint = TextTertiary)
                                }
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        Text(a.message, color = TextSecondary, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(10.dp))
                        // The author suffix is appended only when author is not blank, so an
                        // announcement with an empty or whitespace-only author shows just the
                        // formatted date.
                        Text(
                            formatDateTime(a.date) + if (a.author.isNotBlank()) " · oleh ${a.author}" else "",
                            color = TextTertiary, style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        // The button is aligned to the Box's bottom end and therefore floats over the list;
        // navigationBarsPadding keeps it above the system navigation bar.
        if (isAdmin) {
            FloatingActionButton(
                onClick = { showSheet = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(22.dp).navigationBarsPadding(),
                shape = RoundedCornerShape(18.dp),
                containerColor = Purple, contentColor = Color.White
            ) { Icon(Icons.Rounded.Add, "Tambah") }
        }
    }

    if (showSheet) {
        // These fields are remembered only while showSheet is true, so each opening of the sheet
        // starts with an empty title, an empty message and pinned off.
        var title by remember { mutableStateOf("") }
        var message by remember { mutableStateOf("") }
        var pinned by remember { mutableStateOf(false) }
        ModalBottomSheet(
            onDismissRequest = { showSheet = false },
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            containerColor = SurfaceNavy
        ) {
            // The form scrolls and applies imePadding so the fields and the publish button can
            // still be reached when the on-screen keyboard takes up part of the sheet.
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp).padding(bottom = 30.dp).imePadding().navigationBarsPadding()
            ) {
                Text("Buat Pengumuman", color = TextPrimary, style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black)
                Spacer(Modifier.height(16.dp))
                PremiumTextField(title, { title = it }, "Judul", Modifier.fillMaxWidth())
                Spacer(Modifier.height(10.dp))
                PremiumTextField(message, { message = it }, "Isi pengumuman", Modifier.fillMaxWidth(),
                    singleLine = false, minLines = 4)
                Spacer(Modifier.height(14.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Sematkan di atas", color = TextPrimary, style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold)
                        Text("Pengumuman penting selalu tampil paling atas", color = TextTertiary,
                            style = MaterialTheme.typography.labelSmall)
                    }
                    // The switch value is passed unchanged to addAnnouncement; a pinned
                    // announcement then sorts above every unpinned one, whatever its date.
                    Switch(checked = pinned, onCheckedChange = { pinned = it },
                        colors = SwitchDefaults.colors(checkedThumbColor = Gold,
                            checkedTrackColor = Gold.copy(alpha = 0.35f),
                            uncheckedThumbColor = TextTertiary,
                            uncheckedTrackColor = Color.White.copy(alpha = 0.08f)))
                }
                Spacer(Modifier.height(22.dp))
                // Publishing stays disabled until both title and message contain a non-whitespace
                // character, so empty or whitespace-only input can never reach addAnnouncement.
                GradientButton("TERBITKAN", Modifier.fillMaxWidth(),
                    enabled = title.isNotBlank() && message.isNotBlank(),
                    colors = listOf(PurpleDeep, Purple)) {
                    // The strings are passed without trimming, and currentUser.name becomes the
                    // author shown after the date; setting showSheet to false afterwards closes
                    // the sheet and drops the typed text.
                    vm.addAnnouncement(title, message, pinned, currentUser.name)
                    notify("Pengumuman diterbitkan"); showSheet = false
                }
            }
        }
    }

    // The dialog quotes the title of the captured announcement and deletes by its id, so the
    // confirmation still refers to the same item even if the sorted order changes while it is
    // open.
    deleting?.let { a ->
        ConfirmDialog("Hapus Pengumuman?", "\"${a.title}\" akan dihapus permanen.",
            onConfirm = { vm.deleteAnnouncement(a.id); notify("Pengumuman dihapus"); deleting = null },
            onDismiss = { deleting = null })
    }
}
