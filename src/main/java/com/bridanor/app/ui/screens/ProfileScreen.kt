/*
 * Shows the player's level, XP progress and run totals, and edits game settings. All values are
 * read from GameRepository StateFlows, so the screen recomposes whenever the repository changes.
 * Every toggle copies the current settings with one field changed and passes them to
 * updateSettings. Switches go through save, which plays a click first, while the sensitivity
 * slider updates directly. Resetting all data goes through a confirmation dialog held in local
 * state.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.model.UserSettings
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.ui.components.CosmicGlassCard
import com.bridanor.app.ui.components.CosmicOutlinedButton
import com.bridanor.app.ui.components.CosmicProgressBar
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.rose
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary

/** AKU: profil pemain dan pengaturan game. */
@Composable
fun ProfileScreen(repository: GameRepository, audioManager: GameAudioManager) {
    val level by repository.level.collectAsState()
    val xp by repository.xp.collectAsState()
    val highScore by repository.highScore.collectAsState()
    val totalDistance by repository.totalDistance.collectAsState()
    val totalRuns by repository.totalRuns.collectAsState()
    val settings by repository.settings.collectAsState()
    // The dialog flag lives in remember, so it resets when the screen leaves composition.
    var confirmReset by remember { mutableStateOf(false) }

    // The click plays before the update, under the old settings. Switching effects on is therefore
    // silent, while switching them off still clicks.
    fun save(newSettings: UserSettings) {
        audioManager.playClick()
        repository.updateSettings(newSettings)
    }

    // statusBarsPadding follows background, so the background also fills the area behind the
    // status bar. padding after verticalScroll pads the scrolling content itself.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("PROFIL PEMAIN", color = cosmicCyan, fontSize = 20.sp, fontWeight = FontWeight.Black)
        CosmicGlassCard(modifier = Modifier.fillMaxWidth(), holographicColor = cosmicGold) {
            Text("Level $level", color = cosmicGold, fontSize = 18.sp, fontWeight = FontWeight.Black)
            // Each level needs level × 600 XP. For example, at level 3 with 900 XP the bar is 900
            // / 1800 = 0.5 full, and XP beyond the need still shows a full bar.
            Text("XP $xp/${level * 600}", color = textSecondary, fontSize = 12.sp)
            CosmicProgressBar(progress = (xp / (level * 600f)).coerceIn(0f, 1f), height = 8.dp, colors = listOf(cosmicCyan, cosmicMagenta), modifier = Modifier.fillMaxWidth())
            Text("Skor Tertinggi: $highScore", color = textPrimary)
            Text("Total Jarak: $totalDistance m", color = textPrimary)
            Text("Total Lari: $totalRuns", color = textPrimary)
        }

        Text("PENGATURAN", color = textSecondary, fontWeight = FontWeight.Bold)
        CosmicGlassCard(modifier = Modifier.fillMaxWidth(), holographicColor = cosmicCardBorder) {
            // Each lambda copies the settings value read in this composition. The flow's next
            // value then recomposes the switch with its new state.
            SettingSwitch("Efek Suara", settings.sfxEnabled) { save(settings.copy(sfxEnabled = it)) }
            SettingSwitch("Bayangan Dinamis", settings.dynamicShadows) { save(settings.copy(dynamicShadows = it)) }
            SettingSwitch("Efek Partikel", settings.particleFX) { save(settings.copy(particleFX = it)) }
            Text("Sensitivitas: ${"%.1f".format(settings.sensitivity)}", color = textPrimary)
            // onValueChange fires on every drag move, so the slider skips save and its click. The
            // range is 0.5 to 2, shown with one decimal.
            Slider(
                value = settings.sensitivity,
                onValueChange = { repository.updateSettings(settings.copy(sensitivity = it)) },
                valueRange = 0.5f..2f
            )
            SettingSwitch("Tombol Sentuh", settings.showTouchControls) { save(settings.copy(showTouchControls = it)) }
        }

        // The button only raises the dialog; nothing is reset until the reset is confirmed.
        CosmicOutlinedButton(text = "RESET SEMUA DATA", onClick = { confirmReset = true }, borderColor = rose, modifier = Modifier.fillMaxWidth())
    }

    // Tapping outside the dialog or BATAL closes it without resetting. YA, RESET calls
    // resetAllData and then closes the dialog.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("Reset semua data?") },
            text = { Text("Koin, kristal, karakter, dan progres akan kembali ke awal.") },
            confirmButton = {
                TextButton(onClick = {
                    repository.resetAllData()
                    confirmReset = false
                }) { Text("YA, RESET", color = rose) }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("BATAL") } }
        )
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes the free width, so every switch lines up at the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textPrimary, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
