/*
 * Five power-up kinds, each with a display name, icon text and a color value stored as a Long.
 */
package com.bridanor.app.data.model

enum class PowerUpType(val displayName: String, val iconText: String, val colorHex: Long) {
    MAGNET("Cosmic Magnet", "🧲", 0xFF00F0FFL),
    SHIELD("Energy Shield", "🛡️", 0xFF9D4EDDL),
    JET_BOOST("Hyper Jet", "🚀", 0xFFFF007FL),
    COIN_2X("2X Coins", "🪙", 0xFFFFD700L),
    SCORE_5X("5X Score Boost", "⚡", 0xFF00FF7FL)
}
