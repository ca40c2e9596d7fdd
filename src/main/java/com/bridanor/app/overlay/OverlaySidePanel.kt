/*
 * Draws the in-game overlay as a stateless composable. Every shown value arrives as a parameter
 * and every tap or slider move goes out through a callback, so the caller must pass back new open,
 * muted, expanded or target values for the panel to change. When closed, only a round FPS bubble
 * is drawn. When open, a column shows the header icons, FPS against its target, heat, play time
 * and status chips, and the expanded view adds target controls. Private helpers draw the icon
 * buttons, stat rows, chips and step buttons in a shared style.
 */
package com.bridanor.app.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.ui.theme.turboCyan
import com.bridanor.app.ui.theme.turboGreen
import com.bridanor.app.ui.theme.turboOrange

private val PanelBg = Color(0xF00B1220)
private val PanelText = Color(0xFFB0BEC5)

/**
 * The in-game side panel: live FPS, heat and play time, mute and expand toggles, and (expanded)
 * the frame-rate target. When closed it shrinks to a mini bubble that opens it again.
 */
@Composable
fun OverlaySidePanel(
    open: Boolean,
    fps: Int,
    temp: Float,
    playTime: String,
    targetFps: Int,
    muted: Boolean,
    expanded: Boolean,
    onClose: () -> Unit,
    onToggleMute: () -> Unit,
    onToggleExpand: () -> Unit,
    onTargetChange: (Int) -> Unit,
    onOpenMini: () -> Unit
) {
    // The closed state returns early, so nothing below is composed while the panel is closed.
    if (!open) {
        Box(
            Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(PanelBg)
                .border(2.dp, turboCyan, CircleShape)
                .clickable(onClick = onOpenMini),
            contentAlignment = Alignment.Center
        ) {
            Text("$fps", color = turboCyan, fontWeight = FontWeight.Black, fontSize = 16.sp)
        }
        return
    }
    // Only readings above 43 °C count as hot, so exactly 43 shows as cool. This one flag drives
    // both the heat colour and the HOT/COOL chip.
    val hot = temp > 43f
    // The expanded panel is 50 dp wider to fit the slider and step buttons. Only the right-hand
    // corners are rounded.
    Column(
        Modifier
            .width(if (expanded) 240.dp else 190.dp)
            .clip(RoundedCornerShape(topEnd = 20.dp, bottomEnd = 20.dp))
            .background(PanelBg)
            .border(1.dp, turboCyan.copy(alpha = 0.5f), RoundedCornerShape(topEnd = 20.dp, bottomEnd = 20.dp))
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("GAME TURBO", color = turboCyan, fontWeight = FontWeight.Black, fontSize = 13.sp, modifier = Modifier.weight(1f))
            PanelIcon(if (muted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp, onToggleMute)
            PanelIcon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, onToggleExpand)
            PanelIcon(Icons.Filled.Close, onClose)
        }
        Spacer(Modifier.height(8.dp))
        // FPS shows green from 90% of the target upward. For example, at target 60, 54 is green
        // and 53 is orange.
        Text("$fps", color = if (fps >= targetFps * 0.9f) turboGreen else turboOrange, fontWeight = FontWeight.Black, fontSize = 34.sp)
        Text("FPS  •  target $targetFps", color = PanelText, fontSize = 11.sp)
        Spacer(Modifier.height(8.dp))
        // format uses the device locale, so the decimal separator may be a comma.
        PanelStat("Heat", "%.1f°C".format(temp), if (hot) turboOrange else turboGreen)
        PanelStat("Play time", playTime, Color.White)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The RAM and FPS chips are always shown in fixed colours; the MUTE chip appears only
            // while muted.
            StatusChip("RAM", turboGreen)
            StatusChip("FPS", turboCyan)
            StatusChip(if (hot) "HOT" else "COOL", if (hot) turboOrange else turboGreen)
            if (muted) StatusChip("MUTE", PanelText)
        }
        if (expanded) {
            Spacer(Modifier.height(10.dp))
            Text("Frame-rate target", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // With range 40..120 and 15 steps, the slider has 17 stops 5 apart, so toInt yields
            // multiples of 5.
            Slider(
                value = targetFps.toFloat(),
                onValueChange = { onTargetChange(it.toInt()) },
                valueRange = 40f..120f,
                steps = 15,
                colors = SliderDefaults.colors(thumbColor = turboCyan, activeTrackColor = turboCyan)
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Step results are clamped to the slider range. For example, from 60, −30 gives
                // 30, which is raised to 40; from 120, +5 stays at 120.
                StepButton("−30") { onTargetChange((targetFps - 30).coerceIn(40, 120)) }
                StepButton("+5") { onTargetChange((targetFps + 5).coerceIn(40, 120)) }
            }
        }
    }
}

@Composable
private fun PanelIcon(icon: ImageVector, onClick: () -> Unit) {
    // Clip comes before clickable so the ripple is round, and padding after clickable keeps the
    // whole 28 dp circle tappable. The icon has no content description.
    Icon(
        icon,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier
            .size(28.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .padding(4.dp)
    )
}

@Composable
private fun PanelStat(label: String, value: String, color: Color) {
    // The label takes the remaining width, so values line up on the right.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = PanelText, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(value, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun StatusChip(label: String, color: Color) {
    // The chip background is its own colour at 15% alpha, behind text in the full colour.
    Text(
        label,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 3.dp)
    )
}

@Composable
private fun StepButton(label: String, onClick: () -> Unit) {
    // Clip and border share one shape so the ripple matches the outline. Padding follows clickable
    // so the padded area is tappable.
    Text(
        label,
        color = turboCyan,
        fontWeight = FontWeight.Bold,
        fontSize = 13.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, turboCyan, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp)
    )
}
