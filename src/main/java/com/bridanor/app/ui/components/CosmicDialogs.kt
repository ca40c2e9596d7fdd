/*
 * Draws three modal dialogs for a game: a pause menu, a timed revive offer and a seven-day login
 * reward grid. All three are stateless about the game itself: the caller passes in flags and
 * counts, and every button only calls back, so the caller must change its state and recompose to
 * update a dialog or remove it. ReviveDialog is the only one that keeps state of its own: a
 * countdown that ends in the skip callback. Each dialog wraps its content in CosmicGlassCard and
 * uses CosmicActionButton for the main actions.
 */
package com.bridanor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.bridanor.app.ui.theme.cosmicBlue
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicGreen
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicPurple
import com.bridanor.app.ui.theme.cosmicSurface
import com.bridanor.app.ui.theme.cosmicSurfaceVariant
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textAccent
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * Pause menu with audio toggles and three exits; isMusicOn and isSfxOn are only read, so the
 * caller must flip them inside onToggleMusic and onToggleSfx for the labels and colours to change.
 */
@Composable
fun PauseDialog(
    onResume: () -> Unit,
    onRestart: () -> Unit,
    onQuitToMenu: () -> Unit,
    isMusicOn: Boolean,
    onToggleMusic: () -> Unit,
    isSfxOn: Boolean,
    onToggleSfx: () -> Unit
) {
    // A back press or a tap outside the card counts as resuming, not quitting.
    Dialog(onDismissRequest = onResume) {
        CosmicGlassCard(
            modifier = Modifier.fillMaxWidth(0.9f),
            holographicColor = cosmicCyan
        ) {
            Text(
                text = "GAME DIPAUZE",
                color = cosmicCyan,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Toggl Audio
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The container colour shows the current state: cosmicSurfaceVariant when the
                // channel is on, cosmicVoid when it is off.
                Button(
                    onClick = onToggleMusic,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (isMusicOn) cosmicSurfaceVariant else cosmicVoid)
                ) {
                    Text(if (isMusicOn) "🎵 Musik: ON" else "🔇 Musik: OFF", color = textPrimary)
                }

                Button(
                    onClick = onToggleSfx,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (isSfxOn) cosmicSurfaceVariant else cosmicVoid)
                ) {
                    Text(if (isSfxOn) "🔊 SFX: ON" else "🔈 SFX: OFF", color = textPrimary)
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Tombol Lanjutkan
            CosmicActionButton(
                text = "LANJUTKAN",
                onClick = onResume,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(cosmicCyan, cosmicBlue)
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Tombol Ulangi
            CosmicActionButton(
                text = "ULANGI SESI",
                onClick = onRestart,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(cosmicPurple, cosmicMagenta)
            )

            // The quit button's border is a gradient between two identical colours, so it draws as
            // one solid cosmicCardBorder line.
            Spacer(modifier = Modifier.height(10.dp))

            // Tombol Keluar
            OutlinedButton(
                onClick = onQuitToMenu,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                border = ButtonDefaults.outlinedButtonBorder(enabled = true).copy(brush = Brush.horizontalGradient(listOf(cosmicCardBorder, cosmicCardBorder)))
            ) {
                Text("KELUAR KE MENU UTAMA", color = textAccent, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Offers a paid or ad-based revive before the run ends, and gives up by itself after about five
 * seconds; gemCost defaults to 5.
 */
@Composable
fun ReviveDialog(
    userGems: Int,
    gemCost: Int = 5,
    onReviveWithGems: () -> Unit,
    onReviveWithAd: () -> Unit,
    onSkip: () -> Unit
) {
    // Kept with remember, so the number survives recompositions and only drops through the effect
    // below.
    var countdown by remember { mutableIntStateOf(5) }
    // Keyed on Unit, so the coroutine starts once when the dialog enters composition and is not
    // restarted when userGems or the callbacks change. Removing the dialog from composition
    // cancels it during delay, and onSkip is then not called.
    LaunchedEffect(Unit) {
        while (countdown > 0) {
            delay(1000L)
            countdown -= 1
        }
        // The loop only exits at zero, so reaching this line means the five ticks ran out and the
        // run is given up, the same as pressing the skip button.
        if (countdown <= 0) onSkip()
    }

    // Dismissing the dialog with back or an outside tap gives up the revive straight away rather
    // than waiting for the countdown.
    Dialog(onDismissRequest = onSkip) {
        CosmicGlassCard(
            modifier = Modifier.fillMaxWidth(0.92f),
            holographicColor = cosmicMagenta
        ) {
            Text(
                text = "BANGKIT KEMBALI?",
                color = cosmicMagenta,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Lingkaran hitung mundur
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .align(Alignment.CenterHorizontally)
                    .clip(CircleShape)
                    .background(cosmicSurfaceVariant)
                    .border(2.5.dp, cosmicMagenta, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Reads the state value, so this text recomposes on each tick: 5, 4, 3, 2, 1, 0.
                Text(
                    text = "$countdown",
                    color = textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Lanjutkan lari tanpa kehilangan skor dan koin saat ini!",
                color = textSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(18.dp))

            // Opsi 1: Pakai Gems
            val canAffordGems = userGems >= gemCost
            // Enabled and coloured only when the balance covers the cost, for example userGems 3
            // with gemCost 5 gives a disabled grey button, while 5 or more enables it; the gems
            // themselves are not taken here, that is left to onReviveWithGems.
            CosmicActionButton(
                text = "REVIVE ($gemCost 💎)",
                onClick = onReviveWithGems,
                modifier = Modifier.fillMaxWidth(),
                colors = if (canAffordGems) listOf(cosmicMagenta, cosmicPurple) else listOf(cosmicSurfaceVariant, cosmicSurface),
                enabled = canAffordGems
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Opsi 2: Tonton Iklan
            CosmicActionButton(
                text = "GRATIS / TONTON VIDEO 🎬",
                onClick = onReviveWithAd,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(cosmicGreen, cosmicCyan),
                contentColor = Color.Black
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Same callback as the timeout and the dismiss request, so all three ways of declining
            // end up on one path in the caller.
            TextButton(
                onClick = onSkip,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text("Tidak, Saya Menyerah", color = cosmicBlue, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shows a repeating seven-day reward cycle, marks the days already collected from the streak
 * count, and offers the claim button while today is still open.
 */
@Composable
fun DailyRewardDialog(
    currentStreak: Int,
    isClaimedToday: Boolean,
    onClaim: () -> Unit,
    onDismiss: () -> Unit
) {
    // The close icon in the header and the dismiss request both call onDismiss without claiming.
    Dialog(onDismissRequest = onDismiss) {
        CosmicGlassCard(
            modifier = Modifier.fillMaxWidth(0.95f),
            holographicColor = cosmicGold
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "🎁 HADIAH 7 HARI",
                    color = cosmicGold,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black
                )
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Tutup", tint = textAccent)
                }
            }

            Text(
                text = "Login setiap hari untuk hadiah koin, kristal, dan glidder epik!",
                color = textSecondary,
                fontSize = 12.sp
            )

            // The highlighted day follows from the streak: unclaimed uses (streak - 1) % 7 + 1,
            // claimed uses (streak - 2) % 7 + 1. For example streak 3 unclaimed gives day 3,
            // streak 3 claimed gives day 2, and streak 8 unclaimed wraps to day 1. Kotlin's %
            // keeps the sign of a negative operand, so streak 0 unclaimed or streak 1 claimed
            // gives 0, and no tile is then highlighted or completed.
            Spacer(modifier = Modifier.height(16.dp))

            // Grid Hadiah Harian
            val activeDayIndex = (currentStreak - (if (isClaimedToday) 2 else 1)) % 7 + 1 // Siklus berulang; sudah diklaim: hari yang diklaim
            // Baris 1 berisi hari 1-4, baris 2 hari 5-7
            for (row in 0 until 2) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The first row holds four tiles and the second three, seven in total.
                    val daysInRow = if (row == 0) 4 else 3
                    for (column in 0 until daysInRow) {
                        // Counts on from the first row's four tiles: row 1, column 0 gives day 5
                        // and row 1, column 2 gives day 7.
                        val day = row * 4 + column + 1
                        val isActive = day == activeDayIndex
                        // Days before the active one are completed, and the active day is as well
                        // once today is claimed.
                        val isCompleted = day < activeDayIndex || (day == activeDayIndex && isClaimedToday)

                        // weight(1f) splits each row equally, so the three tiles in the second row
                        // come out wider than the four in the first; day 7 is also drawn taller.
                        // The gold border and lighter background mark only a day that is active
                        // and still unclaimed; completed days get a dark background and a faded
                        // green border.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(if (day == 7) 80.dp else 70.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isActive && !isClaimedToday) cosmicSurfaceVariant else if (isCompleted) cosmicVoid else cosmicSurface)
                                .border(
                                    1.2.dp,
                                    if (isActive && !isClaimedToday) cosmicGold else if (isCompleted) cosmicGreen.copy(alpha = 0.5f) else cosmicCardBorder,
                                    RoundedCornerShape(12.dp)
                                )
                                .padding(4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                                Text(
                                    text = "Hari $day",
                                    color = if (isActive) cosmicGold else textSecondary,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                // Labels only; the amounts actually granted depend on whatever
                                // onClaim does, not on this table. Day 7 falls through to else.
                                val rewardText = when(day) {
                                    1 -> "500 🪙"
                                    2 -> "10 💎"
                                    3 -> "1.2k 🪙"
                                    4 -> "20 💎"
                                    5 -> "2.5k 🪙"
                                    6 -> "40 💎"
                                    else -> "6k 🪙 + 🛹"
                                }
                                Text(
                                    text = rewardText,
                                    color = textPrimary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // Follows isCompleted, so a claimed active day also shows the
                                // tick.
                                if (isCompleted) {
                                    Text("✓ KLAIM", color = cosmicGreen, fontSize = 8.sp, fontWeight = FontWeight.Black)
                                }
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Once today is claimed the button is disabled, greyed out, loses its shimmer and
            // shows the already-claimed label, so onClaim can only fire while isClaimedToday is
            // false.
            Spacer(modifier = Modifier.height(14.dp))

            // Tombol Klaim
            CosmicActionButton(
                text = if (isClaimedToday) "SUDAH DIKLAIM HARI INI" else "KLAIM HADIAH HARI INI!",
                onClick = onClaim,
                modifier = Modifier.fillMaxWidth(),
                colors = if (!isClaimedToday) listOf(cosmicGold, cosmicMagenta) else listOf(cosmicSurfaceVariant, cosmicSurface),
                enabled = !isClaimedToday,
                shimmer = !isClaimedToday
            )
        }
    }
}
