/*
 * Describes a playable character as one immutable record: its shop prices, unlock state, four
 * performance stats, score multiplier and three display colors.
 */
package com.bridanor.app.data.model

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

data class CharacterItem(
    val id: String,
    val name: String,
    val title: String,
    val description: String,
    @DrawableRes val imageDrawableRes: Int,
    val coinPrice: Int,
    val gemPrice: Int,
    val isUnlocked: Boolean,
    
    // Performance stats
    val speedStat: Float,
    val jumpStat: Float,
    val magnetStat: Float,
    val shieldStat: Float,
    
    // Score multiplier
    val scoreMultiplier: Float,
    
    // Character colors
    val colorPrimary: Color,
    val colorSecondary: Color,
    val colorNeon: Color
)
