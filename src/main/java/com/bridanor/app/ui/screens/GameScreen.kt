/*
 * Runs and draws one play session of a lane-switching runner. A frame loop sends the elapsed time
 * and the canvas size to a GameController while the play state is PLAYING. A Canvas hands the
 * controller's camera, track and player data to its world renderer. Drags and on-screen buttons
 * both call the same swipe methods. The controller's flows, plus gems and settings from the
 * repository, are collected as Compose state, so the HUD, the pause and revive dialogs and the
 * game-over overlay are chosen by play state on each recomposition.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.model.GameRunSummary
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.game.logic.GameController
import com.bridanor.app.game.logic.GamePlayState
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicCurrencyBadge
import com.bridanor.app.ui.components.CosmicGlassCard
import com.bridanor.app.ui.components.PauseDialog
import com.bridanor.app.ui.components.ReviveDialog
import com.bridanor.app.ui.theme.cosmicBlue as CosmicBlue
import com.bridanor.app.ui.theme.cosmicCardBorder as CosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan as CosmicCyan
import com.bridanor.app.ui.theme.cosmicGold as CosmicGold
import com.bridanor.app.ui.theme.cosmicGreen as CosmicGreen
import com.bridanor.app.ui.theme.cosmicMagenta as CosmicMagenta
import com.bridanor.app.ui.theme.cosmicPurple as CosmicPurple
import com.bridanor.app.ui.theme.cosmicSurface as CosmicSurface
import com.bridanor.app.ui.theme.cosmicSurfaceVariant as CosmicSurfaceVariant
import com.bridanor.app.ui.theme.cosmicVoid as CosmicVoid
import com.bridanor.app.ui.theme.textPrimary as TextPrimary
import com.bridanor.app.ui.theme.textSecondary as TextSecondary
import kotlinx.coroutines.isActive
import kotlin.math.abs

/**
 * Hosts one controller for as long as this composable stays in the composition. It reads gems and
 * settings straight from the repository, and reaches the audio manager for clicks and sound
 * toggles. onBackToMainMenu is the only way out; the caller handles navigation.
 */
@Composable
fun GameScreen(
    repository: GameRepository,
    audioManager: GameAudioManager,
    onBackToMainMenu: () -> Unit
) {
    // remember keeps the same controller across recompositions, so score, segments and timers
    // survive each frame's redraw. Leaving the composition drops it, and coming back builds a new
    // controller.
    val gameController = remember { GameController(repository, audioManager) }

    // Every value collected below is a Compose State. A new emission recomposes only the parts
    // that read it, which keeps the HUD in step with the controller without polling.
    val playState by gameController.playState.collectAsState()
    val score by gameController.score.collectAsState()
    val distanceMeters by gameController.distanceMeters.collectAsState()
    val coinsCollected by gameController.coinsCollected.collectAsState()
    val currentMultiplier by gameController.currentMultiplier.collectAsState()
    val activePowerUps by gameController.activePowerUps.collectAsState()
    val recentFloatingTexts by gameController.recentFloatingTexts.collectAsState()

    // userGems feeds only the revive dialog, so the player sees the current balance before
    // spending gems.
    val userGems by repository.gems.collectAsState()
    // settings supplies the swipe sensitivity, the touch-control toggle and the dynamic-shadow
    // flag that the renderer receives.
    val settings by repository.settings.collectAsState()

    // Placeholder pixel size used until onSizeChanged reports the real layout size. Any update
    // that runs before the first measure uses 1080 by 1920.
    var canvasSize by remember { mutableStateOf(IntSize(1080, 1920)) }

    // State variables for game-over stats
    var finishedSummary by remember { mutableStateOf<GameRunSummary?>(null) }

    // Trigger game start on mount
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once per entry into the composition. The pause and game-over
        // buttons call startNewGame again to restart without re-entering.
        gameController.startNewGame()
    }

    // Game Loop driving frame ticks
    LaunchedEffect(playState) {
        // Keyed on playState, so each state change cancels the running loop and starts this effect
        // again. The loop only runs while the state is PLAYING; paused, revive and game-over
        // states get no updates.
        if (playState == GamePlayState.PLAYING) {
            // The first frame only records a baseline time. Without it, the first delta would be
            // measured from an unrelated clock value.
            var lastTimeNanos = withFrameNanos { it }
            // playState is read through its State delegate, so the loop condition sees new values.
            // isActive stops the loop once the effect is cancelled.
            while (isActive && playState == GamePlayState.PLAYING) {
                // Suspends until the next frame, which gives one controller update per display
                // frame at the frame's timestamp.
                withFrameNanos { currentTimeNanos ->
                    val deltaSecRaw = (currentTimeNanos - lastTimeNanos) / 1_000_000_000f
                    // Example: at 60 Hz, 16,666,667 ns gives about 0.0167 s, which passes through
                    // unchanged. A 200 ms stall gives 0.2, which is clamped to 0.05. Two frames
                    // with the same timestamp give 0, which is raised to 0.001. The controller
                    // therefore never takes a step longer than 50 ms or a zero step.
                    val deltaSec = deltaSecRaw.coerceIn(0.001f, 0.05f) // Cap for stability
                    // Advances the baseline only after the delta is computed, so each delta covers
                    // exactly one frame gap.
                    lastTimeNanos = currentTimeNanos

                    // The size passed here comes from onSizeChanged, in pixels, and is not the
                    // Canvas DrawScope size. Both cover the whole screen because both use
                    // fillMaxSize.
                    gameController.update(deltaSec, canvasSize.width.toFloat(), canvasSize.height.toFloat())
                }
            }
        }
    }

    // The root Box measures the screen, receives the gestures, and stacks the canvas under the
    // overlays. Children drawn later, such as dialogs, sit on top of earlier ones.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CosmicVoid)
            .onSizeChanged { canvasSize = it }
            .pointerInput(playState) {
                // pointerInput restarts when playState changes. When the state is not PLAYING,
                // this block returns without installing a detector, so drags do nothing while
                // paused, waiting for a revive or after game over.
                if (playState != GamePlayState.PLAYING) return@pointerInput

                // Drag gesture tracking
                var dragTotalX = 0f
                // The totals live inside the pointerInput block and are reset at each drag start,
                // so every gesture is measured from zero.
                var dragTotalY = 0f
                // A higher sensitivity lowers the pixel distance needed for a swipe. For example,
                // sensitivity 1.0 needs 35 px and 2.0 needs 17.5 px. The value is captured when
                // this block starts, which happens when playState changes.
                val swipeThreshold = 35f / settings.sensitivity

                // Direction is decided only when the drag ends, so one gesture triggers at most
                // one move, however long it is. A drag shorter than the threshold on both axes is
                // ignored.
                detectDragGestures(
                    onDragStart = { offset ->
                        dragTotalX = 0f
                        dragTotalY = 0f
                    },
                    onDragEnd = {
                        val absX = abs(dragTotalX)
                        val absY = abs(dragTotalY)

                        if (absX > swipeThreshold || absY > swipeThreshold) {
                            // The larger axis wins. With a tie, the vertical branch is taken.
                            // Example: a total of (+50, -20) exceeds 35 on x and x is larger, so
                            // it gives swipeRight.
                            if (absX > absY) {
                                // A positive x total means the finger moved right on screen.
                                if (dragTotalX > 0) gameController.swipeRight() else gameController.swipeLeft()
                            } else {
                                // Screen y grows downward, so a negative total means an upward
                                // drag. Example: (-10, -60) is vertical with y below zero, so it
                                // gives swipeUp.
                                if (dragTotalY < 0) gameController.swipeUp() else gameController.swipeDown()
                            }
                        }
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragTotalX += dragAmount.x
                        dragTotalY += dragAmount.y
                    }
                )
            }
    ) {
        // 3D Perspective Game Renderer Canvas
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Redrawn each time the Canvas draws. Only the power-up types are passed, not their
            // timers. Invulnerability is reduced to whether its timer is still above zero, and the
            // screen size comes from the DrawScope.
            gameController.worldRenderer.renderWorld(
                drawScope = this,
                camera = gameController.camera,
                trackSegments = gameController.activeSegments,
                playerPos = gameController.playerPos,
                character = gameController.selectedCharacter,
                activePowerUps = activePowerUps.keys,
                hasInvulnerability = gameController.invulnerabilityTimer > 0f,
                speedMetersPerSec = gameController.currentSpeed,
                globalTime = gameController.globalTime,
                screenWidth = size.width,
                screenHeight = size.height,
                dynamicShadows = settings.dynamicShadows
            )
        }

        // Overlay Layer
        Box(modifier = Modifier.fillMaxSize()) {
            // 1. Floating Score/Text Action Popups
            recentFloatingTexts.forEach { popup ->
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .offset(y = (-120f * (1.2f - popup.life)).dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.75f))
                        .border(
                            1.dp,
                            Color(popup.colorHex),
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                ) {
                    // Text and border share the popup's colour. The offset above moves the popup
                    // upward as life falls: life 1.2 gives 0 dp, life 0.2 gives -120 dp, and life
                    // 0 gives -144 dp.
                    Text(
                        text = popup.text,
                        color = Color(popup.colorHex),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                }
            }

            // 2. Mobile Gameplay HUD (Top action bar)
            if (playState == GamePlayState.PLAYING || playState == GamePlayState.PAUSED) {
                // The HUD also stays in PAUSED, so score and timers remain visible behind the
                // pause dialog. It is hidden during revive and game over.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Top row compartments
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Pause Button
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(CosmicSurface.copy(alpha = 0.85f))
                                .border(1.2.dp, CosmicCyan, CircleShape)
                                .clickable {
                                    // The click sound is started before the pause, so it plays
                                    // even though pausing stops the frame loop.
                                    audioManager.playClick()
                                    // Changing the state to PAUSED cancels the frame-loop effect
                                    // and removes the drag detector through their playState keys.
                                    gameController.pauseGame()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The pause icon only draws; the surrounding Box's clickable handles
                            // the tap.
                            Icon(
                                imageVector = Icons.Default.Pause,
                                contentDescription = "Pause",
                                modifier = Modifier.size(24.dp),
                                tint = CosmicCyan
                            )
                        }

                        // Center Score plate
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Label text is fixed and does not depend on the locale.
                            Text(
                                text = "SKOR",
                                color = TextSecondary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // %,d inserts the default locale's grouping separator, for example
                            // 12345 becomes "12,345" in an English locale.
                            Text(
                                text = "%,d".format(score),
                                color = CosmicGold,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Black
                            )
                        }

                        // Right Action Badge: Coins
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Shows coins collected in this run only. The user's saved balance is
                            // not shown here.
                            CosmicCurrencyBadge(
                                emoji = "🪙",
                                amount = coinsCollected,
                                glow = CosmicGold
                            )
                        }
                    }

                    // Same 8 dp gap as between the later rows, to keep the HUD rows evenly spaced.
                    Spacer(modifier = Modifier.height(8.dp))

                    // Second row: Distance & Multiplier
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Distance display
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = CosmicSurface.copy(alpha = 0.8f),
                            border = BorderStroke(1.dp, CosmicCyan.copy(alpha = 0.4f))
                        ) {
                            // Distance is shown exactly as the flow emits it, followed by the
                            // letter m.
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The emoji is its own Text at a smaller size than the number
                                // beside it.
                                Text(text = "🏃 ", fontSize = 12.sp)
                                // The value is printed through string interpolation with no
                                // rounding or grouping, unlike the score.
                                Text(
                                    text = "${distanceMeters}m",
                                    color = TextPrimary,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Current multiplier display
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = CosmicSurface.copy(alpha = 0.8f),
                            border = BorderStroke(1.dp, CosmicMagenta.copy(alpha = 0.4f))
                        ) {
                            // The multiplier's own toString is printed after an x, with no extra
                            // formatting.
                            Text(
                                text = "x$currentMultiplier",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = CosmicMagenta,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }

                    // Separates the stat rows from the power-up strip below.
                    Spacer(modifier = Modifier.height(8.dp))

                    // Active power ups status strip
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // One chip for each entry in the active power-up map, in the map's
                        // iteration order. An empty map leaves an empty row.
                        activePowerUps.forEach { (type, instance) ->
                            Surface(
                                modifier = Modifier.padding(end = 6.dp),
                                shape = RoundedCornerShape(16.dp),
                                color = CosmicVoid.copy(alpha = 0.9f),
                                border = BorderStroke(1.dp, Color(type.colorHex))
                            ) {
                                // Each chip is tinted with its power-up type's colour, so the
                                // border and the countdown match.
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Each type supplies its own icon text.
                                    Text(text = type.iconText, fontSize = 12.sp)
                                    // toInt truncates toward zero, so 4.9 seconds left shows as 4s
                                    // and the final fraction of a second shows as 0s.
                                    Text(
                                        text = "${instance.remainingSec.toInt()}s",
                                        color = Color(type.colorHex),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // 3. Floating On-Screen Controls (if settings enabled)
            if (settings.showTouchControls && playState == GamePlayState.PLAYING) {
                // Shown only in PLAYING, and only when the setting is on. Drag gestures still work
                // alongside these buttons.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 24.dp, end = 24.dp, bottom = 36.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // SpaceBetween puts the left/right pair at the start edge and the jump/slide
                    // pair at the end edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Horizontal (Left/Right) controls
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Calls the same controller method as a leftward drag, so buttons and
                            // swipes behave the same.
                            IconButton(
                                onClick = { gameController.swipeLeft() },
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape)
                                    .background(CosmicSurface.copy(alpha = 0.6f))
                                    .border(1.5.dp, CosmicCyan, CircleShape)
                            ) {
                                // The icon belongs to the IconButton, which handles the click and
                                // ripple. The description is read by accessibility services.
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                                    contentDescription = "Sol şeride dön",
                                    tint = Color.White,
                                    modifier = Modifier.size(32.dp)
                                )
                            }

                            // Calls the same controller method as a rightward drag.
                            IconButton(
                                onClick = { gameController.swipeRight() },
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape)
                                    .background(CosmicSurface.copy(alpha = 0.6f))
                                    .border(1.5.dp, CosmicCyan, CircleShape)
                            ) {
                                // AutoMirrored icons flip in right-to-left layouts.
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                    contentDescription = "Sağ şeride dön",
                                    tint = Color.White,
                                    modifier = Modifier.size(32.dp)
                                )
                            }
                        }

                        // Vertical (Jump/Slide) controls
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Calls the same method as an upward drag.
                            IconButton(
                                onClick = { gameController.swipeUp() },
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape)
                                    .background(CosmicSurface.copy(alpha = 0.6f))
                                    .border(1.5.dp, CosmicMagenta, CircleShape)
                            ) {
                                // Cyan and magenta borders group the pairs by axis, and gold marks
                                // the slide button.
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowUp,
                                    contentDescription = "Zıpla",
                                    tint = Color.White,
                                    modifier = Modifier.size(32.dp)
                                )
                            }

                            // Calls the same method as a downward drag.
                            IconButton(
                                onClick = { gameController.swipeDown() },
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(CircleShape)
                                    .background(CosmicSurface.copy(alpha = 0.6f))
                                    .border(1.5.dp, CosmicGold, CircleShape)
                            ) {
                                // Same 32 dp icon inside a 56 dp button as the other three
                                // controls.
                                Icon(
                                    imageVector = Icons.Default.KeyboardArrowDown,
                                    contentDescription = "Kay",
                                    tint = Color.White,
                                    modifier = Modifier.size(32.dp)
                                )
                            }
                        }
                    }
                }
            }

            // 4. Pause Menu Overlay
            if (playState == GamePlayState.PAUSED) {
                // Shown only while PAUSED. Resume and restart change the play state, which removes
                // the dialog and restarts the frame loop. Quit only calls the navigation callback.
                PauseDialog(
                    onResume = {
                        audioManager.playClick()
                        gameController.resumeGame()
                    },
                    onRestart = {
                        audioManager.playClick()
                        gameController.startNewGame()
                    },
                    onQuitToMenu = {
                        audioManager.playClick()
                        onBackToMainMenu()
                    },
                    isMusicOn = audioManager.isMusicEnabled(),
                    onToggleMusic = { audioManager.setMusicEnabled(!audioManager.isMusicEnabled()) },
                    isSfxOn = audioManager.isSfxEnabled(),
                    onToggleSfx = { audioManager.setSfxEnabled(!audioManager.isSfxEnabled()) }
                )
            }

            // 5. Revive option screen (gem cost to continue)
            if (playState == GamePlayState.REVIVE_WAITING) {
                // The gem price of one revive. The same value is shown in the dialog and charged
                // on confirm.
                val reviveCost = 5
                // Appears while the controller waits in REVIVE_WAITING. The choice made here
                // decides whether the run continues or ends.
                ReviveDialog(
                    userGems = userGems,
                    gemCost = reviveCost,
                    onReviveWithGems = {
                        val charged = repository.spendGems(reviveCost)
                        if (charged) {
                            // Reached only when spendGems returns true. A false result leaves the
                            // state unchanged and the dialog stays open.
                            gameController.revivePlayer()
                        }
                    },
                    onReviveWithAd = {
                        gameController.revivePlayer()
                    },
                    onSkip = {
                        // Timeout ends the run -> Game over
                        finishedSummary = gameController.triggerGameOver()
                    }
                )
            }

            // 6. Game Over Summary Out Screen
            if (playState == GamePlayState.GAME_OVER && finishedSummary != null) {
                // Both conditions must hold. The non-null check on the summary comes before the !!
                // read, and the overlay stays hidden until onSkip stores a summary. Play again
                // does not clear the summary; the overlay hides because the play state leaves
                // GAME_OVER.
                GameOverScreenOverlay(
                    summary = finishedSummary!!,
                    onPlayAgain = {
                        audioManager.playClick()
                        gameController.startNewGame()
                    },
                    onBackToMenu = {
                        audioManager.playClick()
                        onBackToMainMenu()
                    }
                )
            }
        }
    }
}

// Full-screen overlay shown when a run ends: final score, run stats and the
// play-again / back-to-menu buttons.
@Composable
fun GameOverScreenOverlay(
    summary: GameRunSummary,
    onPlayAgain: () -> Unit,
    onBackToMenu: () -> Unit
) {
    // A 0.94-alpha backdrop lets a trace of the last frame show through while covering the HUD.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CosmicVoid.copy(alpha = 0.94f))
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Content is stacked from the top and centred as a block by the Box's alignment.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The heading is always shown; the badges below depend on the summary.
            Text(
                "GAME OVER",
                color = CosmicMagenta,
                fontSize = 32.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp
            )
            // The record badge and its spacer appear together, so the gap is there only when the
            // badge is.
            if (summary.isNewHighScore) {
                Spacer(modifier = Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = CosmicGold.copy(alpha = 0.2f),
                    border = BorderStroke(1.2.dp, CosmicGold)
                ) {
                    Text(
                        "🔥 NEW RECORD 🔥",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = CosmicGold,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }

            // Fixed gap between the heading block and the stats card, with or without the badge.
            Spacer(modifier = Modifier.height(20.dp))

            // The card holds the total score, the stat rows and an optional level-up banner.
            CosmicGlassCard(
                modifier = Modifier.fillMaxWidth(),
                holographicColor = CosmicCyan
            ) {
                // The label is centred through the card's column scope, in which this Text is
                // placed.
                Text("TOTAL SKOR", modifier = Modifier.align(Alignment.CenterHorizontally), color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                // Uses the same default-locale grouping as the HUD score.
                Text(
                    String.format("%,d", summary.score),
                    color = CosmicCyan, fontSize = 34.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )

                // Splits the headline score from the detailed stats.
                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), thickness = 1.dp, color = CosmicCardBorder)

                // Stats details
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Label and value sit at opposite ends of each row through SpaceBetween.
                    Text("Jarak Tempuh:", color = TextSecondary, fontSize = 13.sp)
                    // Distance is printed without grouping, followed by a space and the unit.
                    Text("${summary.distanceMeters} m", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Coins are shown with a plus sign because they are this run's earnings.
                    Text("Koin Dikumpulkan:", color = TextSecondary, fontSize = 13.sp)
                    Text("+${summary.coinsCollected} 🪙", color = CosmicGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // XP gained is shown the same way as coins, with its own colour.
                    Text("XP Diperoleh:", color = TextSecondary, fontSize = 13.sp)
                    Text("+${summary.xpGained} XP", color = CosmicGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }

                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // The stored best score from the summary, which can match this run's score
                    // when a record was set.
                    Text("Skor Tertinggi:", color = TextSecondary, fontSize = 13.sp)
                    Text(String.format("%,d", summary.highScore), color = CosmicPurple, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }

                // Shown only when the summary reports a level change, together with the new level
                // number.
                if (summary.leveledUp) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = CosmicGreen.copy(alpha = 0.2f),
                        border = BorderStroke(1.dp, CosmicGreen)
                    ) {
                        // The level number is interpolated into a fixed message.
                        Text(
                            "🎉 NAIK KE LEVEL ${summary.newLevel}! (+Hadiah Koin & Gems)",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = CosmicGreen, fontSize = 11.sp, fontWeight = FontWeight.Black
                        )
                    }
                }
            }

            // Space between the stats card and the action buttons.
            Spacer(modifier = Modifier.height(24.dp))

            // Buttons
            CosmicActionButton(
                text = "MAIN LAGI",
                onClick = onPlayAgain,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(CosmicCyan, CosmicBlue)
            )

            // Gap between the two full-width buttons.
            Spacer(modifier = Modifier.height(12.dp))

            // The secondary button uses surface colours and primary text so that play-again stands
            // out.
            CosmicActionButton(
                text = "MENU UTAMA",
                onClick = onBackToMenu,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(CosmicSurfaceVariant, CosmicSurface),
                contentColor = TextPrimary
            )
        }
    }
}
