/*
 * Draws the game's main menu in Jetpack Compose from player state that GameRepository exposes as
 * flows, collected here so any change recomposes the screen. A frame loop inside a LaunchedEffect
 * advances a CharacterRenderer and a time value each frame. A Canvas then uses both, with a fixed
 * Camera3D, to draw an idle-animated preview of the selected character over a glowing, pulsing
 * ground ring. Header taps and the play button play a click sound through GameAudioManager before
 * calling the navigation callbacks passed in. The daily reward dialog is shown through one local
 * Boolean state and claims its reward through the repository.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import com.bridanor.app.R
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.game.engine.Camera3D
import com.bridanor.app.game.engine.Vector3
import com.bridanor.app.game.render.CharacterAnimState
import com.bridanor.app.game.render.CharacterRenderer
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicCurrencyBadge
import com.bridanor.app.ui.components.CosmicProgressBar
import com.bridanor.app.ui.components.DailyRewardDialog
import com.bridanor.app.ui.theme.cosmicBlue
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicSurface
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textMuted
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary
import kotlinx.coroutines.isActive
import kotlin.math.sin

/**
 * Holds no game logic of its own: it reads from the repository, writes only through
 * claimDailyReward, and hands the start, settings and shop actions to the caller.
 */
@Composable
fun MainMenuScreen(
    repository: GameRepository,
    audioManager: GameAudioManager,
    onStartGame: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenShop: () -> Unit
) {
    // Each collectAsState subscribes for as long as this function is in composition, so a new
    // coin, gem, XP or stats value redraws only what reads it.
    val coins by repository.coins.collectAsState()
    val gems by repository.gems.collectAsState()
    val level by repository.level.collectAsState()
    val xp by repository.xp.collectAsState()
    val highScore by repository.highScore.collectAsState()
    val totalDistance by repository.totalDistance.collectAsState()
    val totalRuns by repository.totalRuns.collectAsState()
    val dailyStreak by repository.dailyStreak.collectAsState()
    // Drives both the gold highlight on the gift button and the isClaimedToday flag passed to the
    // reward dialog.
    val isDailyClaimedToday by repository.dailyClaimedToday.collectAsState()
    val selectedCharacterId by repository.selectedCharacterId.collectAsState()
    // Read as a property on each recomposition of this function, so a new selectedCharacterId
    // value above leads to a fresh read here.
    val selectedChar = repository.selectedCharacter

    // Local to this screen and kept across recompositions; set by the gift button and cleared only
    // by the dialog's onDismiss, not by claiming.
    var showDailyRewardDialog by remember { mutableStateOf(false) }

    // Prepare animated rendering for character preview
    val charRenderer = remember { CharacterRenderer() }
    // Sits 3.2 units behind the origin and a little above the target height of 1.0, so the
    // character placed near the origin fills the preview at a 55 degree field of view.
    val previewCamera = remember {
        Camera3D(
            position = Vector3(0f, 1.3f, -3.2f), // Close 3D perspective for high zoom
            target = Vector3(0f, 1.0f, 0f),
            fov = 55f
        )
    }
    // Read inside the Canvas draw block, so each frame's change makes the Compose runtime redraw
    // the preview and its pulsing ring.
    var previewAnimTime by remember { mutableFloatStateOf(0f) }

    // Advance the idle animation of the character preview every frame
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the loop starts once when the screen enters composition and is
        // cancelled when it leaves. The first frame only sets the base time, so the first step
        // does not measure from zero.
        var lastTime = withFrameNanos { it }
        // isActive turns false on cancellation, ending the loop without further frame requests.
        while (isActive) {
            // Each step's delta is clamped to 0.001 to 0.05 seconds, so a 200 ms stall advances
            // the animation by only 0.05 s and no step is zero.
            withFrameNanos { now ->
                val dt = ((now - lastTime) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
                // Must be updated inside the same frame callback, otherwise the next delta would
                // span several frames.
                lastTime = now
                // Accumulated seconds; only the ring pulse reads it, the renderer keeps its own
                // animation clock through update.
                previewAnimTime += dt
                // Uses the same instance the Canvas draws with, because remember keeps it across
                // recompositions. It is always driven in IDLE with a factor of 1.0, since the menu
                // preview never runs.
                charRenderer.update(dt, CharacterAnimState.IDLE, 1.0f)
            }
        }
    }

    // Main menu background
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid),
        contentAlignment = Alignment.TopStart
    ) {
        // 1. Background Image
        Image(
            painter = painterResource(id = R.drawable.cosmic_bg),
            contentDescription = "Cosmic Background",
            modifier = Modifier.fillMaxSize().alpha(0.35f),
            contentScale = ContentScale.Crop
        )

        // 2. Vertical gradient overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            cosmicVoid.copy(alpha = 0.8f),
                            Color.Transparent,
                            cosmicVoid.copy(alpha = 0.95f)
                        )
                    )
                )
        )

        // SpaceBetween pins the header to the top and the stats and play button to the bottom,
        // while the weighted preview box takes the height left between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // --- HEADERS: Level/XP, Coins, Gems, Daily, Settings ---
            Column {
                // The avatar and level block sits at the left edge and the currency and utility
                // buttons at the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Character Avatar & Level info progress
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Clipping before the border keeps both the image and its cyan outline to
                        // the same 44 dp circle.
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .border(1.5.dp, cosmicCyan, CircleShape)
                        ) {
                            // The avatar comes from the selected character's drawable, so it
                            // changes together with the 3D preview.
                            Image(
                                painter = painterResource(id = selectedChar.imageDrawableRes),
                                contentDescription = "Avatar",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }

                        Column {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The level number comes straight from the repository value.
                                Text("LV. $level", color = cosmicCyan, fontSize = 13.sp, fontWeight = FontWeight.Black)
                                Spacer(Modifier.width(4.dp))
                                Text("Pelari Kosmik", color = textSecondary, fontSize = 11.sp)
                            }

                            // XP mini progress bar
                            CosmicProgressBar(
                                progress = (xp.toFloat() / (level * 600)).coerceIn(0f, 1f),
                                modifier = Modifier.width(90.dp),
                                height = 5.dp,
                                colors = listOf(cosmicCyan, cosmicMagenta)
                            )
                        }
                    }

                    // Top currencies and utilities
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Coins Badge
                        CosmicCurrencyBadge("🪙", coins, cosmicGold, onClick = onOpenShop)

                        // Gems Badge
                        CosmicCurrencyBadge("💎", gems, cosmicMagenta, onClick = onOpenShop)

                        // Daily Reward Box Trigger
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(cosmicSurface)
                                .border(1.2.dp, if (!isDailyClaimedToday) cosmicGold else cosmicCardBorder, CircleShape)
                                .clickable {
                                    // The sound plays before the state change, so it is heard on
                                    // every tap, even when the dialog is already set to show.
                                    audioManager.playClick()
                                    // Only opens the dialog; claiming happens inside it.
                                    showDailyRewardDialog = true
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Gold tint and a gold border mark an unclaimed reward, and both
                            // switch to muted colors once it is claimed.
                            Icon(
                                imageVector = Icons.Default.CardGiftcard,
                                contentDescription = "Daily Reward",
                                modifier = Modifier.size(20.dp),
                                tint = if (!isDailyClaimedToday) cosmicGold else textSecondary
                            )
                        }

                        // Settings Trigger Box
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(cosmicSurface)
                                .border(1.2.dp, cosmicCardBorder, CircleShape)
                                .clickable {
                                    // The click sound plays first, then onOpenSettings hands
                                    // navigation to the caller.
                                    audioManager.playClick()
                                    onOpenSettings()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Settings,
                                contentDescription = "Settings",
                                modifier = Modifier.size(20.dp),
                                tint = textSecondary
                            )
                        }
                    }
                }
            }

            // --- MIDDLE: Animated 3D Rendering Preview Stage ---
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // Draw Cosmic Pavement Ellipse Ground Glow behind character
                Canvas(modifier = Modifier.fillMaxWidth().height(300.dp)) {
                    // Values are in pixels of the 300 dp tall canvas, so all shapes scale with the
                    // preview width and height.
                    val w = size.width
                    val h = size.height
                    
                    // Character soft glow ellipse
                    drawOval(
                        brush = Brush.radialGradient(
                            listOf(selectedChar.colorNeon.copy(alpha = 0.35f), Color.Transparent),
                            center = Offset(w * 0.5f, h * 0.72f),
                            radius = w * 0.42f
                        ),
                        topLeft = Offset(w * 0.08f, h * 0.55f),
                        size = Size(w * 0.84f, h * 0.35f)
                    )

                    // Pulsing ring under the character
                    val ringY = h * 0.72f
                    // The pulse swings between -4 and 4 pixels with a period of about 2.1 seconds,
                    // since sin repeats every 2π and time is scaled by 3.
                    val pulse = sin(previewAnimTime * 3f) * 4f
                    // The left edge moves by -pulse while the width grows by 2 × pulse, so the
                    // ring stays centered at 0.5w. At pulse 4 it spans 0.2w - 4 to 0.8w + 4. The
                    // fixed 40 px height is centered on ringY, the same height as the glow center.
                    drawOval(
                        color = selectedChar.colorNeon.copy(alpha = 0.75f),
                        topLeft = Offset(w * 0.2f - pulse, ringY - 20f),
                        size = Size(w * 0.6f + pulse * 2f, 40f),
                        style = Stroke(width = 3.5f)
                    )

                    // Animated character rendering on canvas
                    charRenderer.drawCharacter(
                        drawScope = this,
                        camera = previewCamera,
                        character = selectedChar,
                        worldPos = Vector3(0f, 0.05f, 0f),
                        activePowerUps = emptySet(),
                        hasInvulnerability = false,
                        screenWidth = w,
                        screenHeight = h
                    )
                }

                // Character name and title under the preview
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The name is upper-cased for display only; the stored value is unchanged.
                    Text(
                        text = selectedChar.name.uppercase(),
                        color = textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.5.sp
                    )
                    // The title uses the same neon color as the glow and ring, so all three follow
                    // the selected character.
                    Text(
                        text = selectedChar.title,
                        color = selectedChar.colorNeon,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // --- BOTTOM: Live Performance Records & Call to action ---
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Progress stats panel
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(cosmicSurface.copy(alpha = 0.8f))
                        .border(1.dp, cosmicCardBorder, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // High Score Stat
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Label of the best score; its value is shown right below.
                        Text("SKOR TERTINGGI", color = textMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        // "%,d" groups digits using the device's default locale, so 12345 may show
                        // as 12,345 or 12.345.
                        Text(
                            text = String.format("%,d", highScore),
                            color = cosmicGold,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black
                        )
                    }

                    // A 1 dp wide by 26 dp tall divider between the stat columns, drawn from a
                    // background color only.
                    Box(modifier = Modifier.width(1.dp).height(26.dp).background(cosmicCardBorder))

                    // Total Distance Stat
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Label of the total distance value below it.
                        Text("TOTAL JARAK", color = textMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        // Prints the repository value as is, with an "m" suffix added and no unit
                        // conversion.
                        Text(
                            text = "${totalDistance}m",
                            color = cosmicCyan,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black
                        )
                    }

                    // Second divider, matching the first so SpaceAround spaces the three columns
                    // evenly.
                    Box(modifier = Modifier.width(1.dp).height(26.dp).background(cosmicCardBorder))

                    // Total Runs Stat
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Label of the run count below it.
                        Text("TOTAL RUN", color = textMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        // Shown with the same look as the other stats, with no grouping.
                        Text(
                            text = "$totalRuns",
                            color = cosmicMagenta,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }

                // Separates the stats panel from the play button.
                Spacer(Modifier.height(14.dp))

                // Play button
                CosmicActionButton(
                    text = "KLIK UNTUK MAIN",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    colors = listOf(cosmicCyan, cosmicBlue, cosmicMagenta),
                    icon = {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            tint = Color.White
                        )
                    },
                    pulsing = true,
                    onClick = {
                        audioManager.playClick()
                        onStartGame()
                    }
                )

                // Small gap before the caption under the play button.
                Spacer(Modifier.height(6.dp))

                // Credit caption
                Text(
                    text = "COSMIC RUNNER 3D • By StarlightDev",
                    color = textMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Daily Reward Modal Dialog
        if (showDailyRewardDialog) {
            // Drawn last inside the outer Box, so it sits above the whole menu whenever the local
            // flag is true.
            DailyRewardDialog(
                currentStreak = dailyStreak,
                isClaimedToday = isDailyClaimedToday,
                onClaim = {
                    val reward = repository.claimDailyReward()
                    if (reward != null) {
                        // The reward sound is not guarded against repeated taps; each non-null
                        // claim plays it again.
                        audioManager.playReward()
                    }
                },
                onDismiss = {
                    showDailyRewardDialog = false
                }
            )
        }
    }
}
