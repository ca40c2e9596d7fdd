/*
 * Shows the player's missions for one category at a time, as cards with progress and rewards,
 * under a header with coin and gem balances. MissionsScreen collects the repository's missions,
 * coins and gems as Compose state, so any change there recomposes the header and list, while the
 * selected tab lives only in local remembered state. MissionCard only renders. Its claim button
 * calls a lambda that the screen builds, which plays a sound and then asks the repository to claim
 * that mission's reward by id, and the card picks one of three end states from isClaimed and
 * isCompleted.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.model.Mission
import com.bridanor.app.data.model.MissionCategory
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicCurrencyBadge
import com.bridanor.app.ui.components.CosmicGlassCard
import com.bridanor.app.ui.components.CosmicProgressBar
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicGreen
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicSurface
import com.bridanor.app.ui.theme.cosmicSurfaceVariant
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textMuted
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary

/**
 * Entry composable for the missions page; it reads all data from the repository and sends every
 * reward change back through claimMissionReward, so it keeps no mission state of its own.
 */
@Composable
fun MissionsScreen(repository: GameRepository, audioManager: GameAudioManager) {
    // Each collectAsState read subscribes this composable, so a repository update, such as a claim
    // marking a mission claimed, redraws the affected card without any manual refresh.
    val missions by repository.missions.collectAsState()
    val coins by repository.coins.collectAsState()
    val gems by repository.gems.collectAsState()
    // Starts on DAILY and is kept with remember, so it survives recomposition but resets whenever
    // this composable leaves and re-enters composition.
    var selectedTab by remember { mutableStateOf(MissionCategory.DAILY) }

    // Recomputed on every recomposition; for example, with three DAILY missions and two of another
    // category, the DAILY tab lists three cards, and a category with no missions shows an empty
    // list with no placeholder.
    val filteredMissions = missions.filter { it.category == selectedTab }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid)
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    "MISI & TANTANGAN",
                    color = cosmicCyan,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp
                )
                Text(
                    "Selesaikan misi untuk klaim Koin, Kristal & XP",
                    color = textSecondary,
                    fontSize = 12.sp
                )
            }
            // Balances come straight from the collected state, so they update as soon as a claim
            // changes coins or gems in the repository.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CosmicCurrencyBadge("🪙", coins, cosmicGold)
                CosmicCurrencyBadge("💎", gems, cosmicMagenta)
            }
        }

        Spacer(Modifier.height(16.dp))

        // Category Tabs
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(cosmicSurface)
                .padding(4.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // One tab per enum entry, in declaration order; weight(1f) gives each an equal share
            // of the row, for example a third each with three entries.
            MissionCategory.entries.forEach { cat ->
                val selected = selectedTab == cat
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (selected) cosmicSurfaceVariant else Color.Transparent)
                        .clickable {
                            // The click sound plays even when the tab is already selected;
                            // assigning the same value leaves the state unchanged, so the list
                            // stays as it is.
                            audioManager.playClick()
                            selectedTab = cat
                        }
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = cat.label,
                        color = if (selected) cosmicCyan else textSecondary,
                        fontSize = 13.sp,
                        fontWeight = if (selected) FontWeight.Black else FontWeight.Normal
                    )
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // Missions List
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keys must be unique within the filtered list because LazyColumn rejects duplicate
            // keys; keying by id also keeps each card's identity when a claim updates the list.
            items(filteredMissions, key = { it.id }) { mission ->
                MissionCard(
                    mission = mission,
                    onClaim = {
                        audioManager.playMissionClaim()
                        repository.claimMissionReward(mission.id)
                    }
                )
            }
        }
    }
}

/**
 * Stateless card for one mission; every visual choice is derived from the mission's flags and
 * numbers, and the only action is passed in as onClaim.
 */
@Composable
fun MissionCard(mission: Mission, onClaim: () -> Unit) {
    // The gold outline appears only when a reward is waiting, meaning the mission is completed but
    // not yet claimed; claimed missions fall back to the normal border.
    CosmicGlassCard(
        modifier = Modifier.fillMaxWidth(),
        holographicColor = if (mission.isCompleted && !mission.isClaimed) cosmicGold else cosmicCardBorder
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(cosmicSurfaceVariant)
                    .border(1.2.dp, if (mission.isCompleted) cosmicGold else cosmicCardBorder, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon ring, unlike the card outline, turns gold for any completed mission,
                // whether claimed or not.
                Text(
                    text = mission.iconEmoji,
                    fontSize = 22.sp
                )
            }

            Spacer(Modifier.width(12.dp))

            // Details
            Column(modifier = Modifier.weight(1f)) {
                Text(mission.title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(
                    mission.description,
                    color = textSecondary,
                    fontSize = 11.sp,
                    lineHeight = 14.sp
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The bar fill comes from progressRatio, while the text beside it shows the
                    // raw counts, for example 3/5 for currentProgress 3 and target 5.
                    CosmicProgressBar(
                        progress = mission.progressRatio,
                        modifier = Modifier.weight(1f),
                        height = 6.dp,
                        colors = listOf(cosmicCyan, cosmicMagenta)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${mission.currentProgress}/${mission.target}",
                        color = textMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text("+${mission.rewardCoins} 🪙", color = cosmicGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The gem reward is hidden when it is zero or less, while the coin and XP
                    // rewards are always shown, even at zero.
                    if (mission.rewardGems > 0) {
                        Text("+${mission.rewardGems} 💎", color = cosmicMagenta, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    Text("+${mission.rewardXp} XP", color = cosmicGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }

            Spacer(Modifier.width(10.dp))

            // Claim Action
            if (mission.isClaimed) {
                Text("✓ KLAIM", color = cosmicGreen, fontSize = 12.sp, fontWeight = FontWeight.Black)
            } else if (mission.isCompleted) {
                // Shimmer and the gold-magenta gradient mark this as the one actionable state on
                // the card.
                CosmicActionButton(
                    text = "KLAIM",
                    onClick = onClaim,
                    modifier = Modifier.height(38.dp),
                    colors = listOf(cosmicGold, cosmicMagenta),
                    shimmer = true
                )
            } else {
                // Covers every mission that is not yet completed, whatever its current progress.
                Text("PROSES", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
