/*
 * Renders a season-pass screen with a header showing star and gem balances, a banner that offers a
 * VIP pass unlock, and a scrolling list of ten reward tiers. Balances and the VIP flag come from
 * the repository's flows, collected as Compose state, so any new value recomposes the affected
 * parts. Button taps call the repository's unlockVipPass and claimSeasonPassTier and play the
 * reward sound only when those calls return true. Each tier's claimed flags are read from the
 * repository when its list item is created, then held in remembered local state that changes only
 * after a successful claim.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bridanor.app.R
import com.bridanor.app.data.audio.GameAudioManager
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicCurrencyBadge
import com.bridanor.app.ui.components.CosmicGlassCard
import com.bridanor.app.ui.theme.cosmicBlue
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicGreen
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textMuted
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary

@Composable
fun EventsScreen(
    repository: GameRepository,
    audioManager: GameAudioManager
) {
    // Season stars feed both the header badge and every tier's unlock check, so a change here can
    // unlock tiers and restyle them in the same recomposition.
    val seasonStars by repository.seasonStars.collectAsState()
    // This flag decides two things: whether the banner overlay is drawn and whether VIP claim
    // buttons can appear.
    val isVipUnlocked by repository.isVipPassUnlocked.collectAsState()
    val coins by repository.coins.collectAsState()
    val gems by repository.gems.collectAsState()

    // Children stack top to bottom: header, banner, then the tier list, which is last and so takes
    // whatever height the earlier children leave.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid)
            .statusBarsPadding()
            .padding(16.dp)
    ) {
        // --- HEADER SECTION ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "COSMIC CROSSROADS",
                    color = cosmicCyan,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp
                )
                Text(
                    text = "Musim 1: Lintasan Antarbintang • Berakhir dalam 18 Hari",
                    color = textSecondary,
                    fontSize = 11.sp
                )
            }

            // Only stars and gems get badges in the header, even though the screen also collects
            // coins.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                CosmicCurrencyBadge("⭐", seasonStars, cosmicGold)
                CosmicCurrencyBadge("💎", gems, cosmicMagenta)
            }
        }

        Spacer(Modifier.height(12.dp))

        // --- SEASONAL BANNER ---
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(110.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(1.2.dp, cosmicCyan, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Crop scales the image to cover the whole 110dp box, and the parent's clip trims it
            // to the rounded corners.
            Image(
                painter = painterResource(id = R.drawable.banner_crossroads),
                contentDescription = "Cosmic Crossroads Event",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            
            // The dark overlay and unlock button sit on top of the image only while the pass is
            // locked; once the flow emits true, both leave composition.
            if (!isVipUnlocked) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.45f))
                        .padding(12.dp),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    CosmicActionButton(
                        text = "BUKA VIP PASS (150 💎)",
                        modifier = Modifier.height(38.dp),
                        colors = listOf(cosmicGold, cosmicMagenta),
                        pulsing = true
                    ) {
                        // The 150-gem price appears only in the label; whether the unlock succeeds
                        // is decided inside unlockVipPass, and the sound plays only on a true
                        // result.
                        if (repository.unlockVipPass()) {
                            audioManager.playReward()
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // --- SEASON PASS LINEUP ---
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Indexes 0 to 9 map to tiers 1 to 10, so the list is fixed at ten items.
            items(10) { index ->
                val tier = index + 1
                // The requirement grows by five stars per tier, so tier 4 needs 20 stars and tier
                // 10 needs 50.
                val starsReq = tier * 5
                // The unlocked state is recomputed on every recomposition from the collected star
                // count, so it needs no separate state of its own.
                val unlocked = seasonStars >= starsReq
                
                // Keyed on tier, this reads the repository once when the item is composed. A claim
                // made elsewhere is not picked up until the item leaves composition, for example
                // by scrolling away, and is composed again.
                var freeClaimed by remember(tier) { mutableStateOf(repository.isPassTierClaimed(tier, false)) }
                var vipClaimed by remember(tier) { mutableStateOf(repository.isPassTierClaimed(tier, true)) }

                // The card border turns cyan once the star requirement is met and otherwise uses
                // the neutral card border color.
                CosmicGlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    holographicColor = if (unlocked) cosmicCyan else cosmicCardBorder
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Tier Indicator Box
                        Box(
                            modifier = Modifier
                                .size(42.dp)
                                .clip(CircleShape)
                                .background(if (unlocked) cosmicCyan.copy(alpha = 0.2f) else cosmicVoid)
                                .border(1.2.dp, if (unlocked) cosmicCyan else cosmicCardBorder, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // For example, index 2 is shown as "T3".
                            Text(
                                text = "T$tier",
                                color = if (unlocked) cosmicCyan else textMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black
                            )
                        }

                        Spacer(Modifier.width(10.dp))

                        // Rewards Row
                        Column(modifier = Modifier.weight(1f)) {
                            // Tier 3 shows "Milestone 3 (15 ⭐)", using the same starsReq value as
                            // the unlock check.
                            Text(
                                text = "Milestone $tier ($starsReq ⭐)",
                                color = textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                Text("Gratis: ", color = textSecondary, fontSize = 11.sp)
                                // The free coin amount shown is tier times 400, so tier 3 reads
                                // "+1200".
                                Text("+${tier * 400} 🪙", color = cosmicGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                // Only tiers 3, 6 and 9 add the extra five-gem line to the free
                                // reward text.
                                if (tier % 3 == 0) {
                                    Text(" + 5 💎", color = cosmicMagenta, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                Text("VIP: ", color = cosmicGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                // For tier 2 this reads "+2000 🪙 + 30 💎". The text is display
                                // only; what is actually granted is decided by
                                // claimSeasonPassTier.
                                Text("+${tier * 1000} 🪙 + ${tier * 15} 💎", color = cosmicMagenta, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }

                        Spacer(Modifier.width(8.dp))

                        // Action Column (Free & VIP Claim buttons)
                        Column(horizontalAlignment = Alignment.End) {
                            // The free claim button needs the tier to be reached and not yet
                            // claimed. A tier that is still locked and unclaimed shows nothing in
                            // this slot.
                            if (unlocked && !freeClaimed) {
                                CosmicActionButton(
                                    text = "KLAIM",
                                    modifier = Modifier.height(32.dp),
                                    colors = listOf(cosmicCyan, cosmicBlue)
                                ) {
                                    // The local flag is set only on a true result, so a refused
                                    // claim leaves the button in place for another try.
                                    if (repository.claimSeasonPassTier(tier, false)) {
                                        freeClaimed = true
                                        audioManager.playReward()
                                    }
                                }
                            } else if (freeClaimed) {
                                // This branch is reached only when freeClaimed is true, whatever
                                // the star count.
                                Text("✓ SELESAI", color = cosmicGreen, fontSize = 10.sp, fontWeight = FontWeight.Black)
                            }

                            Spacer(Modifier.height(4.dp))

                            // The VIP button needs all three: pass unlocked, tier reached, and not
                            // yet claimed. Once claimed, the slot is left empty with no completion
                            // label.
                            if (isVipUnlocked && unlocked && !vipClaimed) {
                                CosmicActionButton(
                                    text = "KLAIM VIP",
                                    modifier = Modifier.height(32.dp),
                                    colors = listOf(cosmicGold, cosmicMagenta)
                                ) {
                                    // This follows the free claim flow with the VIP flag passed as
                                    // true, and it updates only the local VIP flag on success.
                                    if (repository.claimSeasonPassTier(tier, true)) {
                                        vipClaimed = true
                                        audioManager.playReward()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
