/*
 * Shows a timed loading screen and then hands control back through a callback. A coroutine,
 * started once when the screen enters composition, raises a progress value in small steps and
 * moves the tip index forward at set thresholds. Both values are Compose state, so each change
 * redraws the tip text, the progress bar and the percentage label. When progress reaches 1, the
 * coroutine waits briefly and calls onFinishedLoading, leaving the next step to the caller.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.R
import com.bridanor.app.ui.components.CosmicProgressBar
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textMuted
import com.bridanor.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

@Composable
fun LoadingScreen(
    onFinishedLoading: () -> Unit
) {
    // Both values are remembered state, so they survive recomposition, and each write from the
    // coroutine below redraws only the parts that read them.
    var progress by remember { mutableFloatStateOf(0f) }
    var tipIndex by remember { mutableIntStateOf(0) }

    val tips = listOf(
        "💡 TIP: Swipe ke atas untuk melompat melompati laser hurdle!",
        "💡 TIP: Swipe ke bawah untuk slide menerobos bawah plasma beam!",
        "💡 TIP: Ambil Magnet Orb untuk menyedot semua koin secara otomatis!",
        "💡 TIP: Shield melindungimu dari 1 benturan fatal!",
        "💡 TIP: Upgrade durasi Power-Up di Garasi untuk skor tertinggi!"
    )

    // Simulate a fast cosmic assets loading sequence
    LaunchedEffect(Unit) {
        // Each pass waits 30 ms and adds 0.015, so the loop runs about 67 times (66 steps give
        // 0.99, 67 give about 1.005), which takes roughly two seconds. Progress can end slightly
        // above 1.
        while (progress < 1f) {
            delay(30L)
            progress += 0.015f
            
            // Switch tip when progress passes thresholds
            if (progress > 0.4f && tipIndex == 0) {
                tipIndex = 1
            }
            // The tipIndex check means this switch only happens after the first one, so the tip
            // moves from 0 to 1 to 2 without skipping. With 0.015 steps, the switches land near
            // 0.405 (step 27) and 0.705 (step 47).
            if (progress > 0.7f && tipIndex == 1) {
                tipIndex = 2
            }
        }
        // The pause lets the full bar and the final percentage show before the callback runs. If
        // the screen leaves composition first, the coroutine is cancelled at a delay and the
        // callback is never called.
        delay(200L)
        onFinishedLoading()
    }

    // Children are drawn in order: the photo sits at the back, the gradient (dark, clear, then
    // darker from top to bottom) dims the title and bottom areas, and the text column is drawn on
    // top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid)
    ) {
        // 1. Cosmic space background photo
        Image(
            painter = painterResource(id = R.drawable.cosmic_bg),
            contentDescription = "Cosmic Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 2. Dark overlay fog
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            cosmicVoid.copy(alpha = 0.85f),
                            Color.Transparent,
                            cosmicVoid.copy(alpha = 0.95f)
                        )
                    )
                )
        )

        // With three children, SpaceBetween pins the spacer to the top and the progress block to
        // the bottom, and leaves equal gaps around the logo block.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(40.dp))

            // 3. Game Logo & Creator Banner
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "COSMIC RUNNER",
                    color = cosmicCyan,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 3.sp
                )
                Text(
                    text = "3D ENDLESS ODYSSEY",
                    color = cosmicMagenta,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 4.sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "By Nebula Works",
                    color = cosmicGold,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // 4. Progress loading details & gameplay tips
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The modulo keeps the lookup within the five tips even if tipIndex grows past the
                // list size.
                Text(
                    text = tips[tipIndex % tips.size],
                    color = textSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                CosmicProgressBar(
                    progress = progress,
                    modifier = Modifier.fillMaxWidth(),
                    height = 8.dp,
                    colors = listOf(
                        cosmicCyan,
                        cosmicMagenta,
                        cosmicGold
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Progress is scaled and truncated, so 0.405 shows as 40%, and a final value near
                // 1.005 shows as 100%.
                Text(
                    text = "Memuat Aset Kosmik ${(progress * 100).toInt()}%...",
                    color = textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
