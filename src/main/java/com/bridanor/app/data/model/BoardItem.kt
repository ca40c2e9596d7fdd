/*
 * Describes a purchasable board as one immutable record: its coin and gem prices, unlock state,
 * speed and jump bonuses, and neon color.
 */
package com.bridanor.app.data.model

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

data class BoardItem(
    val id: String,
    val name: String,
    val perk: String,
    @DrawableRes val imageDrawableRes: Int,
    val coinPrice: Int,
    val gemPrice: Int,
    val isUnlocked: Boolean,
    val speedBonus: Float,
    val jumpBonus: Float,
    val colorNeon: Color
)
