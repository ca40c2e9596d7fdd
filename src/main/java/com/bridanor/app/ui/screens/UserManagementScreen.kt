/*
 * Shows an admin screen for user accounts, built from the current AppData snapshot and the
 * logged-in account. The main composable sorts accounts admins-first and draws one card per
 * account. Three local state values decide which overlay is open: the create sheet, the
 * password-reset dialog or the delete confirmation. Every change goes through KasViewModel, and
 * each outcome is reported through `notify`. UserFormSheet keeps its own form fields and passes
 * them back through `onSave`, and the caller closes the sheet only when `createUser` returns null.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.LinkOff
import androidx.compose.material.icons.rounded.LockReset
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PersonOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.AppData
import com.bridanor.app.data.Student
import com.bridanor.app.data.UserAccount
import com.bridanor.app.ui.components.ConfirmDialog
import com.bridanor.app.ui.components.EmptyState
import com.bridanor.app.ui.components.GlassCard
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.InitialsAvatar
import com.bridanor.app.ui.components.PremiumTextField
import com.bridanor.app.ui.components.ResponsiveColumn
import com.bridanor.app.ui.components.RoleBadge
import com.bridanor.app.ui.theme.blueDeep as BlueDeep
import com.bridanor.app.ui.theme.electricBlue as ElectricBlue
import com.bridanor.app.ui.theme.gold as Gold
import com.bridanor.app.ui.theme.GoldDeep
import com.bridanor.app.ui.theme.Purple
import com.bridanor.app.ui.theme.rose as Rose
import com.bridanor.app.ui.theme.SurfaceNavy
import com.bridanor.app.ui.theme.textPrimary as TextPrimary
import com.bridanor.app.ui.theme.textSecondary as TextSecondary
import com.bridanor.app.ui.theme.textTertiary as TextTertiary
import com.bridanor.app.viewmodel.KasViewModel

/** Admin view: list all accounts, create users, reset passwords, delete non-self accounts. */
@Composable
fun UserManagementScreen(
    vm: KasViewModel,
    data: AppData,
    currentUser: UserAccount,
    notify: (String) -> Unit,
) {
    // Controls the create sheet: the FAB sets it to true, and a dismiss or a successful save sets
    // it back to false.
    var showSheet by remember { mutableStateOf(false) }
    // Holds the account whose reset dialog is open, and null means no dialog. It is the account
    // captured when its reset icon was tapped.
    var resetting by remember { mutableStateOf<UserAccount?>(null) }
    // Holds the account waiting for delete confirmation, and null hides the dialog.
    var deleting by remember { mutableStateOf<UserAccount?>(null) }

    // Lookup from student id to student, so each card can resolve its linked student without
    // scanning the list. If two students share an id, associateBy keeps the last one.
    val studentMap = data.students.associateBy { it.id }
    // Boolean keys sort false before true, so accounts whose role is exactly "ADMIN" come first.
    // Ties are then broken by lowercased name. Example: zed (ADMIN), Ana (USER), bob (USER) sorts
    // as zed, Ana, bob.
    val users = data.users.sortedWith(
        compareBy({ it.role != "ADMIN" }, { it.name.lowercase() })
    )
    // Only the exact string "ADMIN" is counted. The header subtracts this from the total, so any
    // other role value is counted as a student user.
    val adminCount = data.users.count { it.role == "ADMIN" }

    // A Box lets the floating button sit over the bottom-end corner of the list.
    Box(Modifier.fillMaxSize()) {
        ResponsiveColumn {
            item {
                // Summary header that stays visible even when there are no accounts, showing "0
                // akun terdaftar".
                GlassCard(glow = Gold, padding = PaddingValues(18.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.ManageAccounts, null, tint = Gold, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(
                                "${data.users.size} akun terdaftar",
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Bold, color = TextPrimary,
                            )
                            // Example: 5 accounts with 2 admins gives "2 Admin · 3 User siswa".
                            Text(
                                "$adminCount Admin · ${data.users.size - adminCount} User siswa",
                                style = MaterialTheme.typography.labelSmall, color = TextTertiary,
                            )
                        }
                    }
                }
            }

            // Empty-state card shown below the header when there are no accounts at all.
            if (users.isEmpty()) {
                item {
                    EmptyState(
                        icon = Icons.Rounded.PersonOff,
                        title = "Belum ada akun",
                        subtitle = "Tambahkan akun pertama lewat tombol di bawah",
                    )
                }
            } else {
                // One card per account, taken by index from the sorted list, so cards follow the
                // admins-first order.
                items(users.size) { idx ->
                    val u = users[idx]
                    // Null both when the account has no studentId and when that id matches no
                    // current student, so both cases show as unlinked.
                    val linked = u.studentId?.let { studentMap[it] }
                    // Matching the logged-in account adds the "(Anda)" tag and hides the delete
                    // button.
                    val isSelf = u.id == currentUser.id
                    // Gold marks admins and blue marks all other roles, and this also sets the
                    // card glow.
                    val accent = if (u.role == "ADMIN") Gold else ElectricBlue
                    GlassCard(glow = accent, padding = PaddingValues(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The avatar gradient follows the same admin/other split as the
                            // accent.
                            InitialsAvatar(
                                name = u.name, size = 44.dp,
                                gradient = if (u.role == "ADMIN")
                                    listOf(GoldDeep, Gold)
                                else listOf(Purple, BlueDeep),
                            )
                            Spacer(Modifier.width(12.dp))
                            // weight(1f) gives the text column only the space left after the
                            // avatar and buttons, so long names are ellipsized rather than pushing
                            // the icons off the card.
                            Column(Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        u.name, style = MaterialTheme.typography.titleSmall,
                                        fontWeight = FontWeight.Bold, color = TextPrimary,
                                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    )
                                    if (isSelf) {
                                        Spacer(Modifier.width(6.dp))
                                        Text(
                                            "(Anda)", style = MaterialTheme.typography.labelSmall,
                                            color = Gold,
                                        )
                                    }
                                }
                                Text(
                                    "@${u.username}", style = MaterialTheme.typography.labelSmall,
                                    color = TextTertiary,
                                )
                                Spacer(Modifier.height(4.dp))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    RoleBadge(u.role)
                                    Spacer(Modifier.width(8.dp))
                                    // Link status appears only for role "USER". Admin cards show
                                    // just the role badge.
                                    if (u.role == "USER") {
                                        Icon(
                                            if (linked != null) Icons.Rounded.Link else Icons.Rounded.LinkOff,
                                            null,
                                            modifier = Modifier.size(13.dp),
                                            tint = if (linked != null) ElectricBlue else Rose,
                                        )
                                        Spacer(Modifier.width(4.dp))
                                        // Falls back to the unlinked label in Rose when `linked`
                                        // is null, matching the LinkOff icon above.
                                        Text(
                                            linked?.name ?: "Tidak tertaut siswa",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = if (linked != null) TextSecondary else Rose,
                                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                            }
                            // Reset is offered on every card, including the admin's own account.
                            IconButton(onClick = { resetting = u }, modifier = Modifier.size(34.dp)) {
                                Icon(Icons.Rounded.LockReset, "Reset password", tint = Gold)
                            }
                            // Delete is left out for the logged-in account, so an admin cannot
                            // remove themselves from this screen.
                            if (!isSelf) {
                                IconButton(onClick = { deleting = u }, modifier = Modifier.size(34.dp)) {
                                    Icon(Icons.Rounded.DeleteOutline, "Hapus akun", tint = Rose)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Opens the create sheet. navigationBarsPadding keeps it above the system navigation bar.
        FloatingActionButton(
            onClick = { showSheet = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(22.dp)
                .navigationBarsPadding(),
            containerColor = Gold,
            contentColor = Color(0xFF1A1204),
            shape = RoundedCornerShape(18.dp),
        ) {
            Icon(Icons.Rounded.PersonAdd, "Buat akun")
        }
    }

    // The sheet is composed only while showSheet is true. Closing it removes the sheet's
    // remembered form state, so the next open starts with empty fields.
    if (showSheet) {
        // IDs of students already linked to an account
        val linkedStudentIds = data.users.mapNotNull { it.studentId }.toSet()
        // Students are sorted by name for the picker. The linked-id set is rebuilt from the
        // current users on each recomposition, so links made by accounts created earlier are
        // marked.
        UserFormSheet(
            students = data.students.sortedBy { it.name.lowercase() },
            linkedIds = linkedStudentIds,
            onDismiss = { showSheet = false },
            onSave = { name, username, password, role, studentId ->
                val err = vm.createUser(name, username, password, role, studentId)
                if (err != null) notify(err) else {
                    // The message trims the typed username. On an error the sheet stays open with
                    // its fields intact, so the admin can correct them.
                    notify("Akun @${username.trim()} berhasil dibuat")
                    showSheet = false
                }
            },
        )
    }

    // The dialog shows while an account is selected. newPass is remembered per account id, so
    // opening the dialog for another account starts with an empty field.
    resetting?.let { u ->
        var newPass by remember(u.id) { mutableStateOf("") }
        // SIMPAN is enabled only when the new password has at least 4 characters, the same minimum
        // as the create form. It calls resetUserPassword, notifies and closes, and does not read
        // any return value.
        AlertDialog(
            onDismissRequest = { resetting = null },
            containerColor = SurfaceNavy, shape = RoundedCornerShape(24.dp),
            title = { Text("Reset Password", color = TextPrimary, fontWeight = FontWeight.Black) },
            text = {
                Column {
                    // Names the target by username, so the admin can see whose password is
                    // changing.
                    Text("Atur password baru untuk @${u.username}", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                    Spacer(Modifier.height(12.dp))
                    // Masked password input bound to newPass.
                    PremiumTextField(newPass, { newPass = it }, "Password baru",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Password, isPassword = true)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.resetUserPassword(u.id, newPass)
                        notify("Password @${u.username} direset")
                        resetting = null
                    },
                    enabled = newPass.length >= 4,
                ) { Text("SIMPAN", color = Gold, fontWeight = FontWeight.Black) }
            },
            dismissButton = { TextButton({ resetting = null }) { Text("Batal", color = TextSecondary) } },
        )
    }

    // The confirmation message includes the role. Confirming deletes by id, notifies, then clears
    // the selection, and dismissing only clears it.
    deleting?.let { u ->
        ConfirmDialog(
            title = "Hapus Akun?",
            message = "Akun @${u.username} (${u.role}) akan dihapus dan tidak dapat login lagi.",
            onConfirm = {
                vm.deleteUser(u.id)
                notify("Akun dihapus")
                deleting = null
            },
            onDismiss = { deleting = null },
        )
    }
}

/**
 * Bottom-sheet form for a new account. ModalBottomSheet needs the experimental Material3 opt-in.
 * Role starts as USER and the student link starts empty. The link is only sent for USER accounts,
 * and saving just calls `onSave`, leaving the caller to decide whether to close.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun UserFormSheet(
    students: List<Student>,
    linkedIds: Set<String>,
    onDismiss: () -> Unit,
    onSave: (name: String, username: String, password: String, role: String, studentId: String?) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Role is one of the two strings set by the pills below and starts as "USER".
    var role by remember { mutableStateOf("USER") }
    // A null id means no student link. It also starts null because the sheet is recreated on every
    // open.
    var studentId by remember { mutableStateOf<String?>(null) }
    // Whether the student dropdown is expanded.
    var studentMenu by remember { mutableStateOf(false) }

    // Dismissing the sheet only calls `onDismiss`; the parent then hides it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = SurfaceNavy,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        // The column scrolls, and imePadding keeps the lower fields and the button reachable above
        // the soft keyboard.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp)
                .padding(bottom = 30.dp)
                .imePadding()
                .navigationBarsPadding()
        ) {
            Text("Buat Akun Baru", style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Black, color = TextPrimary)
            Spacer(Modifier.height(16.dp))

            PremiumTextField(name, { name = it }, "Nama Lengkap",
                modifier = Modifier.fillMaxWidth(), leadingIcon = Icons.Rounded.Person)
            Spacer(Modifier.height(10.dp))
            PremiumTextField(username, { username = it }, "Username",
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            PremiumTextField(password, { password = it }, "Password",
                modifier = Modifier.fillMaxWidth(),
                keyboardType = KeyboardType.Password, isPassword = true)
            Spacer(Modifier.height(14.dp))

            // Role
            Text("Role", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
            Spacer(Modifier.height(8.dp))
            // The two pills act as a single choice, and tapping one replaces `role`.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterPill("USER (Siswa)", role == "USER") { role = "USER" }
                FilterPill("ADMIN", role == "ADMIN") { role = "ADMIN" }
            }

            // The student picker appears only for USER. Switching to ADMIN hides it but keeps
            // studentId in state, and the save call drops it for admins.
            if (role == "USER") {
                Spacer(Modifier.height(14.dp))
                Text("Tautkan ke Data Siswa", style = MaterialTheme.typography.labelMedium, color = TextSecondary)
                Spacer(Modifier.height(8.dp))
                Box {
                    // Resolves the chosen id back to a student for the label, or null to show the
                    // placeholder.
                    val selected = students.firstOrNull { it.id == studentId }
                    // The whole row is the tap target that opens the dropdown anchored in this
                    // Box.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White.copy(0.04f))
                            .clickable { studentMenu = true }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Rounded.Link, null, modifier = Modifier.size(18.dp), tint = TextSecondary)
                        Spacer(Modifier.width(10.dp))
                        // The label comes from `selected`, while the colour checks `studentId`.
                        // Both agree because ids are only set from this same list.
                        Text(
                            text = selected?.name ?: "Pilih siswa (opsional)...",
                            color = if (studentId != null) TextPrimary else TextTertiary,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        Icon(Icons.Rounded.KeyboardArrowDown, null, tint = TextSecondary)
                    }
                    // The menu is anchored to the surrounding Box and sized to 85% of the width.
                    DropdownMenu(
                        expanded = studentMenu, onDismissRequest = { studentMenu = false },
                        modifier = Modifier.fillMaxWidth(0.85f),
                        containerColor = SurfaceNavy,
                    ) {
                        // First entry clears the link and closes the menu.
                        DropdownMenuItem(
                            text = { Text("— Tanpa tautan —", color = TextSecondary) },
                            onClick = { studentId = null; studentMenu = false },
                        )
                        // One entry per student, in the name order given by the caller.
                        students.forEach { s ->
                            DropdownMenuItem(
                                text = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(s.name, color = TextPrimary, modifier = Modifier.weight(1f))
                                        // Already linked students are marked but stay selectable,
                                        // because the sheet itself does not block choosing them.
                                        if (s.id in linkedIds) {
                                            Text("sudah tertaut", style = MaterialTheme.typography.labelSmall,
                                                color = Gold, letterSpacing = 0.5.sp)
                                        }
                                    }
                                },
                                onClick = { studentId = s.id; studentMenu = false },
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(22.dp))
            // Name and username must not be blank, and the password needs at least 4 characters
            // with no trimming. Example: "abc" keeps the button disabled and "abcd" enables it;
            // four spaces also count.
            val canSave = name.isNotBlank() && username.isNotBlank() && password.length >= 4
            // Fields are passed as typed, without trimming. The studentId is forced to null when
            // the role is ADMIN, so a link picked before switching roles is dropped.
            GradientButton(
                text = "BUAT AKUN",
                onClick = { onSave(name, username, password, role, if (role == "USER") studentId else null) },
                enabled = canSave,
                colors = listOf(GoldDeep, Gold),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
