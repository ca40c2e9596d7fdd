package com.bridanor.app.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridanor.app.data.model.GameRunSummary
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicGlassCard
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
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary

// Full-screen overlay shown when a run ends: final score, run stats and the
// play-again / back-to-menu buttons.
@Composable
fun GameOverScreenOverlay(
    summary: GameRunSummary,
    onPlayAgain: () -> Unit,
    onBackToMenu: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid.copy(alpha = 0.94f))
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                "GAME OVER",
                color = cosmicMagenta,
                fontSize = 32.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp
            )
            if (summary.isNewHighScore) {
                Spacer(modifier = Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = cosmicGold.copy(alpha = 0.2f),
                    border = BorderStroke(1.2.dp, cosmicGold)
                ) {
                    Text(
                        "🔥 NEW RECORD 🔥",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = cosmicGold,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            CosmicGlassCard(
                modifier = Modifier.fillMaxWidth(),
                glowColor = cosmicCyan
            ) {
                Text("TOTAL SKOR", modifier = Modifier.align(Alignment.CenterHorizontally), color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(
                    "${String.format("%,d", summary.score)}",
                    color = cosmicCyan, fontSize = 34.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )

                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), thickness = 1.dp, color = cosmicCardBorder)

                // Stats details
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Jarak Tempuh:", color = textSecondary, fontSize = 13.sp)
                    Text("${summary.distanceMeters} m", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Koin Dikumpulkan:", color = textSecondary, fontSize = 13.sp)
                    Text("+${summary.coinsCollected} 🪙", color = cosmicGold, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("XP Diperoleh:", color = textSecondary, fontSize = 13.sp)
                    Text("+${summary.xpGained} XP", color = cosmicGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }

                Spacer(modifier = Modifier.height(6.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("Skor Tertinggi:", color = textSecondary, fontSize = 13.sp)
                    Text(String.format("%,d", summary.highScore), color = cosmicPurple, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }

                if (summary.leveledUp) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = cosmicGreen.copy(alpha = 0.2f),
                        border = BorderStroke(1.dp, cosmicGreen)
                    ) {
                        Text(
                            "🎉 NAIK KE LEVEL ${summary.newLevel}! (+Hadiah Koin & Gems)",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = cosmicGreen, fontSize = 11.sp, fontWeight = FontWeight.Black
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Buttons
            CosmicActionButton(
                text = "MAIN LAGI",
                onClick = onPlayAgain,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(cosmicCyan, cosmicBlue),
                isPrimary = true
            )

            Spacer(modifier = Modifier.height(12.dp))

            CosmicActionButton(
                text = "MENU UTAMA",
                onClick = onBackToMenu,
                modifier = Modifier.fillMaxWidth(),
                colors = listOf(cosmicSurfaceVariant, cosmicSurface),
                textColor = textPrimary
            )
        }
    }
}
