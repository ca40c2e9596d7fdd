/*
 * Shows the shop where the player buys or picks characters and boards and upgrades power-ups, all
 * driven by state flows read from the repository. Each flow is collected as Compose state, so a
 * successful purchase, selection or upgrade in the repository redraws the cards without any local
 * copy. Buy taps go through the local buy helper, which plays sounds, runs the repository unlock
 * call and writes a one-line result into message, shown under the header. ShopItemCard only
 * decides which button an item shows and reports taps back through its two callbacks.
 */
package com.bridanor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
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
import com.bridanor.app.data.model.PowerUpType
import com.bridanor.app.data.repository.GameRepository
import com.bridanor.app.ui.components.CosmicActionButton
import com.bridanor.app.ui.components.CosmicCurrencyBadge
import com.bridanor.app.ui.components.CosmicGlassCard
import com.bridanor.app.ui.theme.cosmicCardBorder
import com.bridanor.app.ui.theme.cosmicCyan
import com.bridanor.app.ui.theme.cosmicGold
import com.bridanor.app.ui.theme.cosmicGreen
import com.bridanor.app.ui.theme.cosmicMagenta
import com.bridanor.app.ui.theme.cosmicVoid
import com.bridanor.app.ui.theme.textPrimary
import com.bridanor.app.ui.theme.textSecondary

/** TOKO: karakter, board, dan upgrade power-up. */
@Composable
fun ShopScreen(repository: GameRepository, audioManager: GameAudioManager) {
    // Each collectAsState subscription recomposes the screen when that repository value changes,
    // which is how owned, selected and balance displays update after a purchase.
    val coins by repository.coins.collectAsState()
    val gems by repository.gems.collectAsState()
    val unlockedCharacters by repository.unlockedCharacters.collectAsState()
    val unlockedBoards by repository.unlockedBoards.collectAsState()
    val selectedCharacterId by repository.selectedCharacterId.collectAsState()
    val selectedBoardId by repository.selectedBoardId.collectAsState()
    val powerUpLevels by repository.powerUpLevels.collectAsState()
    // Holds the last purchase or upgrade result; null hides the line, and remember keeps it across
    // recompositions but not once the screen leaves composition.
    var message by remember { mutableStateOf<String?>(null) }

    // Takes the repository unlock call as a lambda so characters and boards share one path; the
    // lambda gets the currency choice and returns whether the purchase went through.
    fun buy(name: String, useGems: Boolean, unlock: (Boolean) -> Boolean) {
        audioManager.playClick()
        // On failure the text only names the currency that was tried, e.g. a failed gem purchase
        // shows "Kristal tidak cukup" whatever the repository's reason for returning false.
        message = if (unlock(useGems)) {
            audioManager.playReward()
            "$name berhasil dibeli!"
        } else {
            if (useGems) "Kristal tidak cukup" else "Koin tidak cukup"
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cosmicVoid)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("TOKO KOSMIK", color = cosmicCyan, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            CosmicCurrencyBadge("🪙", coins, cosmicGold)
            CosmicCurrencyBadge("💎", gems, cosmicMagenta, modifier = Modifier.padding(start = 6.dp))
        }
        message?.let { Text(it, color = cosmicGold, fontWeight = FontWeight.Bold) }

        Text("KARAKTER", color = textSecondary, fontWeight = FontWeight.Bold)
        repository.allCharacters.forEach { character ->
            ShopItemCard(
                title = character.name,
                subtitle = character.title,
                coinPrice = character.coinPrice,
                gemPrice = character.gemPrice,
                owned = character.id in unlockedCharacters,
                selected = character.id == selectedCharacterId,
                onBuy = { useGems -> buy(character.name, useGems) { repository.unlockCharacter(character.id, it) } },
                onSelect = { audioManager.playClick(); repository.selectCharacter(character.id) }
            )
        }

        Text("BOARD", color = textSecondary, fontWeight = FontWeight.Bold)
        repository.allBoards.forEach { board ->
            ShopItemCard(
                title = board.name,
                subtitle = board.perk,
                coinPrice = board.coinPrice,
                gemPrice = board.gemPrice,
                owned = board.id in unlockedBoards,
                selected = board.id == selectedBoardId,
                onBuy = { useGems -> buy(board.name, useGems) { repository.unlockBoard(board.id, it) } },
                onSelect = { audioManager.playClick(); repository.selectBoard(board.id) }
            )
        }

        Text("UPGRADE POWER-UP", color = textSecondary, fontWeight = FontWeight.Bold)
        PowerUpType.entries.forEach { type ->
            val level = powerUpLevels[type] ?: 1
            CosmicGlassCard(modifier = Modifier.fillMaxWidth(), holographicColor = cosmicCardBorder) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${type.iconText} ${type.displayName}", color = textPrimary, fontWeight = FontWeight.Bold)
                        // The duration comes from the repository for the current level rather than
                        // being computed here.
                        Text("Level $level/5 • ${repository.getPowerUpDuration(type)} detik", color = textSecondary, fontSize = 12.sp)
                    }
                    // Level 5 is treated as the cap on this screen, so at 5 or above no upgrade
                    // button is offered.
                    if (level >= 5) {
                        Text("MAKS", color = cosmicGreen, fontWeight = FontWeight.Black)
                    } else {
                        CosmicActionButton(
                            text = "UPGRADE ${level * 1200} 🪙",
                            modifier = Modifier.height(38.dp),
                            colors = listOf(cosmicCyan, cosmicMagenta),
                            onClick = {
                                audioManager.playClick()
                                message = if (repository.upgradePowerUp(type)) "${type.displayName} naik ke level ${level + 1}!" else "Koin tidak cukup"
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ShopItemCard(
    title: String,
    subtitle: String,
    coinPrice: Int,
    gemPrice: Int,
    owned: Boolean,
    selected: Boolean,
    onBuy: (useGems: Boolean) -> Unit,
    onSelect: () -> Unit
) {
    // A gold border marks the item currently in use; every other card gets the plain border.
    CosmicGlassCard(modifier = Modifier.fillMaxWidth(), holographicColor = if (selected) cosmicGold else cosmicCardBorder) {
        Text(title, color = textPrimary, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textSecondary, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 6.dp)) {
            // Selected is checked before owned, so the item in use shows the in-use label instead
            // of a select button.
            when {
                selected -> Text("✓ DIPAKAI", color = cosmicGreen, fontWeight = FontWeight.Black)
                owned -> CosmicActionButton(text = "PILIH $title", modifier = Modifier.height(38.dp), colors = listOf(cosmicGreen, cosmicCyan), onClick = onSelect)
                else -> {
                    // A price of 0 hides that currency's button, so an unowned item priced 0 in
                    // both currencies shows no buy button at all.
                    if (coinPrice > 0) CosmicActionButton(text = "BELI $coinPrice 🪙", modifier = Modifier.height(38.dp), colors = listOf(cosmicGold, cosmicMagenta), onClick = { onBuy(false) })
                    if (gemPrice > 0) CosmicActionButton(text = "BELI $gemPrice 💎", modifier = Modifier.height(38.dp), colors = listOf(cosmicMagenta, cosmicCyan), onClick = { onBuy(true) })
                }
            }
        }
    }
}
