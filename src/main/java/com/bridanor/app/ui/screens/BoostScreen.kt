/*
 * Draws a scrolling performance screen that reads six state flows from TurboViewModel and sends
 * user actions back to it. State flows down: the system snapshot, settings, the boosting flag, the
 * last boost result, the overlay-running flag and the live FPS. When any of them emits, the screen
 * recomposes. Actions flow up: profile chips call setProfile, and the FPS slider, plus and minus
 * icons and preset labels call setTargetFps. The toggles call updateSettings with a one-field copy
 * of the settings, and the cleaner button calls boostNow. ProfileChip and EngineToggle draw only
 * from their arguments and report taps, and the only state the screen remembers itself is the
 * scroll position.
 */
package com.bridanor.app.ui.screens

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.outlined.Balance
import androidx.compose.material.icons.outlined.BatterySaver
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.RocketLaunch
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.bridanor.app.data.BoostProfile
import com.bridanor.app.ui.components.GradientButton
import com.bridanor.app.ui.components.LabeledBar
import com.bridanor.app.ui.components.TurboCard
import com.bridanor.app.ui.theme.turboCyan as TurboCyan
import com.bridanor.app.ui.theme.turboGreen as TurboGreen
import com.bridanor.app.ui.theme.turboOrange as TurboOrange
import com.bridanor.app.viewmodel.TurboViewModel

@Composable
fun BoostScreen(viewModel: TurboViewModel) {
    // Lifecycle-aware collection pauses while the screen is below the started state. Each
    // delegated value read during composition makes this function recompose when that flow emits.
    val snapshot by viewModel.snapshot.collectAsStateWithLifecycle()
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val boosting by viewModel.boosting.collectAsStateWithLifecycle()
    val last by viewModel.lastBoost.collectAsStateWithLifecycle()
    val running by viewModel.overlayRunning.collectAsStateWithLifecycle()
    val liveFps by viewModel.liveFps.collectAsStateWithLifecycle()

    // verticalScroll comes before padding, so the 16dp padding sits inside the scroll container
    // and scrolls with the content instead of framing a fixed viewport.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text("Performance Engine", fontWeight = FontWeight.Bold, fontSize = 22.sp)
        Text(
            "RAM cleaner + frame governor for low-end devices",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(16.dp))

        TurboCard {
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // clip comes before background so the fill is circular, and the border uses the
                // same CircleShape so the ring lines up with the clipped edge.
                Box(
                    Modifier
                        .size(148.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.background)
                        .border(8.dp, TurboCyan.copy(alpha = 0.25f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // While the overlay is running this shows the measured liveFps, otherwise
                        // the configured target. The caption below tests the same running flag so
                        // the number and its label always switch together.
                        Text(
                            if (running) "$liveFps" else "${settings.targetFps}",
                            color = TurboCyan,
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Black
                        )
                        Text(
                            if (running) "LIVE FPS" else "TARGET FPS",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    "${snapshot.availRamMb} MB free  •  ${snapshot.usedRamPercent}% used",
                    fontSize = 13.sp
                )
            }
        }

        Spacer(Modifier.height(14.dp))
        Text("Boost profile", fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // Selection is derived by comparing settings.profile with each chip's value, so no chip
        // tracks its own state. Tapping one only calls setProfile, and the highlight moves once
        // the settings flow emits. Each chip has weight 1f, so the four split the row width left
        // after the three 8dp gaps equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            ProfileChip(
                "Battery",
                Icons.Outlined.BatterySaver,
                settings.profile == BoostProfile.BATTERY,
                Modifier.weight(1f)
            ) { viewModel.setProfile(BoostProfile.BATTERY) }
            ProfileChip(
                "Balance",
                Icons.Outlined.Balance,
                settings.profile == BoostProfile.BALANCED,
                Modifier.weight(1f)
            ) { viewModel.setProfile(BoostProfile.BALANCED) }
            ProfileChip(
                "Sport",
                Icons.Outlined.RocketLaunch,
                settings.profile == BoostProfile.PERFORMANCE,
                Modifier.weight(1f)
            ) { viewModel.setProfile(BoostProfile.PERFORMANCE) }
            ProfileChip(
                "Ultra",
                Icons.Outlined.LocalFireDepartment,
                settings.profile == BoostProfile.ULTRA,
                Modifier.weight(1f)
            ) { viewModel.setProfile(BoostProfile.ULTRA) }
        }

        Spacer(Modifier.height(16.dp))
        TurboCard {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Speed, null, tint = TurboCyan)
                    Spacer(Modifier.size(8.dp))
                    Text(
                        "Frame rate governor",
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    Text(
                        "${settings.targetFps} FPS",
                        color = TurboCyan,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "Raise gradually from 40 to 120. Devices that cannot hold the target will be thermally capped.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The minus icon sends the current target minus 5 with no clamping on this
                    // screen; at 40 it passes 35 to setTargetFps. clip comes before clickable so
                    // the ripple stays circular, and padding comes after size, so the 28dp touch
                    // target draws a 20dp icon.
                    Icon(
                        Icons.Filled.Remove,
                        null,
                        Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .clickable { viewModel.setTargetFps(settings.targetFps - 5) }
                            .padding(4.dp)
                    )
                    // With a range of 40 to 120 and 15 steps, the slider has 17 stops spaced (120
                    // − 40) / 16 = 5 apart, matching the ±5 icons. For example, a thumb dropped
                    // near 63 snaps to 65f and toInt gives 65. onValueChange fires on every drag
                    // update, so setTargetFps is called repeatedly during one drag.
                    Slider(
                        value = settings.targetFps.toFloat(),
                        onValueChange = { viewModel.setTargetFps(it.toInt()) },
                        valueRange = 40f..120f,
                        steps = 15,
                        modifier = Modifier.weight(1f),
                        colors = SliderDefaults.colors(
                            thumbColor = TurboCyan,
                            activeTrackColor = TurboCyan
                        )
                    )
                    Icon(
                        Icons.Filled.Add,
                        null,
                        Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .clickable { viewModel.setTargetFps(settings.targetFps + 5) }
                            .padding(4.dp)
                    )
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each preset is bold and cyan only when targetFps equals it exactly, so at 65
                    // no label is highlighted. Tapping a label jumps the target straight to that
                    // value.
                    listOf(40, 60, 90, 120).forEach { value ->
                        Text(
                            "$value",
                            fontSize = 11.sp,
                            color = if (settings.targetFps == value) TurboCyan
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = if (settings.targetFps == value) FontWeight.Bold
                            else FontWeight.Normal,
                            modifier = Modifier.clickable { viewModel.setTargetFps(value) }
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        TurboCard {
            Column {
                Text("Memory & response", fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                // The bar fraction is the percentage over 100f. For example, 72 gives 0.72, and
                // the float divisor keeps the result fractional even if the percentage is an
                // integer.
                LabeledBar(
                    "RAM used",
                    "${snapshot.usedRamPercent}%",
                    snapshot.usedRamPercent / 100f,
                    TurboCyan
                )
                Spacer(Modifier.height(10.dp))
                // Dividing by 55f makes 55°C the full-bar point; for example, 44°C gives 0.8, and
                // anything hotter gives a fraction above 1.
                LabeledBar(
                    "Heat",
                    "${snapshot.temperatureC}°C",
                    snapshot.temperatureC / 55f,
                    TurboOrange
                )
                Spacer(Modifier.height(12.dp))
                // Each toggle hands updateSettings a lambda where s is the settings it supplies
                // and it is the switch's new value, so only one field changes per tap. The Switch
                // is controlled by settings.ramClean, so it visibly flips only after the settings
                // flow emits the new value.
                EngineToggle(
                    "RAM cleaner",
                    "Kill background apps while you play",
                    settings.ramClean
                ) { viewModel.updateSettings { s -> s.copy(ramClean = it) } }
                EngineToggle(
                    "Auto-boost on launch",
                    "Clean memory before opening a game",
                    settings.autoBoost
                ) { viewModel.updateSettings { s -> s.copy(autoBoost = it) } }
                EngineToggle(
                    "Keep screen awake",
                    "Prevent timeout in long matches",
                    settings.keepAwake
                ) { viewModel.updateSettings { s -> s.copy(keepAwake = it) } }
            }
        }

        Spacer(Modifier.height(16.dp))
        // The label and enabled flag both follow the boosting flow, so while a clean is in
        // progress the button is offered as disabled with an in-progress label. It returns to its
        // normal label when boosting becomes false.
        GradientButton(
            if (boosting) "Cleaning RAM…" else "RUN RAM CLEANER",
            onClick = { viewModel.boostNow() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !boosting,
            icon = Icons.Filled.CleaningServices
        )
        // The result line appears only when lastBoost is non-null, and it prints the result's
        // fields unchanged. While lastBoost is null, nothing shows below the button.
        last?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                "Recovered ${it.freedMb} MB in ${it.durationMs} ms • ${it.killedProcesses} processes stopped • ${it.memoryPercentAfter}% RAM now",
                color = TurboGreen,
                fontSize = 12.sp
            )
        }

        Spacer(Modifier.height(16.dp))
        TurboCard {
            Column {
                // This card is fixed text and reads no state, so it never changes with the
                // settings or snapshot.
                Text("Honest limits", fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(
                    "• No app can raise the hardware clock of a phone (that needs root).\n" +
                    "• Overlay FPS estimates Choreographer pulses while Turbo is visible.\n" +
                    "• Game launch requires Usage Access permission to detect the foreground app.\n" +
                    "• For deep kernel tuning the companion ROOT Turbo build is required.",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Draws one selectable profile tile whose background, border, icon tint and label color all switch
 * on selected. Unselected tiles use theme colors, and a selected tile uses cyan at 16% alpha for
 * the fill and full cyan for the border, icon and text. The modifier order matters: clip comes
 * before background, border and clickable, so the fill, outline and ripple all follow the 14dp
 * rounded shape. Padding comes after clickable, so the padded area is part of the touch target.
 * The caller's modifier is applied first, which is how the row's weight reaches the tile.
 */
@Composable
private fun ProfileChip(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (selected) TurboCyan.copy(alpha = 0.16f)
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .border(
                1.dp,
                if (selected) TurboCyan else MaterialTheme.colorScheme.outline,
                RoundedCornerShape(14.dp)
            )
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            icon,
            null,
            modifier = Modifier.size(18.dp),
            tint = if (selected) TurboCyan else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(4.dp))
        Text(
            label,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (selected) TurboCyan else MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Draws a settings row with a title and subtitle on the left and a Switch on the right. The text
 * column takes weight 1f, so the Switch stays at the end whatever the text length. onChange is
 * passed straight to the Switch, so only the switch itself toggles; tapping the text does nothing.
 * The row holds no state of its own: checked comes from the caller, and the switch shows a new
 * position only after the caller passes one back.
 */
@Composable
private fun EngineToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium)
            Text(
                subtitle,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = TurboCyan)
        )
    }
}
