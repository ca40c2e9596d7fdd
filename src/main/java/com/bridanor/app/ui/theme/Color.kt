package com.bridanor.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app's colours, one definition each. Where the parts' screens spell a colour two ways,
// the spelling most of them use stands here and the others import it under theirs.

// Shared text and accent colours
val textPrimary = Color(0xFFF8FAFC)
val textSecondary = Color(0xFFCBD5E1)
val textTertiary = Color(0xFF94A3B8)
val textMuted = Color(0xFF64748B)
val textAccent = Color(0xFF60A5FA)
val gold = Color(0xFFD4AF37)
val GoldDeep = Color(0xFFB8860B)
val emerald = Color(0xFF10B981)
val rose = Color(0xFFF43F5E)
val electricBlue = Color(0xFF3B82F6)
val blueDeep = Color(0xFF1E3A8A)
val Purple = Color(0xFF8B5CF6)
val PurpleDeep = Color(0xFF5B21B6)
val DeepNavy = Color(0xFF0B1120)
val MidNavy = Color(0xFF1E293B)
val SurfaceNavy = Color(0xFF111827)

// Runner game (cosmic)
val cosmicVoid = Color(0xFF05060F)
val cosmicSurface = Color(0xFF12142B)
val cosmicSurfaceVariant = Color(0xFF1C1F3D)
val cosmicCardBorder = Color(0x33FFFFFF)
val cosmicGold = Color(0xFFFFC83D)
val cosmicCyan = Color(0xFF22E4FF)
val cosmicMagenta = Color(0xFFFF3DCB)
val cosmicBlue = Color(0xFF3D7BFF)
val cosmicGreen = Color(0xFF3DFF8B)
val cosmicPurple = Color(0xFF9B5CFF)

// Ad blocker (shield)
val shieldGreen = Color(0xFF22C55E)
val shieldRed = Color(0xFFEF4444)
val shieldOrange = Color(0xFFF97316)
val shieldBlue = Color(0xFF3B82F6)
val ShieldPurple = Color(0xFFA855F7)
val ShieldTeal = Color(0xFF14B8A6)

// Game booster (turbo)
val turboCyan = Color(0xFF00E5FF)
val turboGreen = Color(0xFF00E676)
val turboOrange = Color(0xFFFF9100)
val turboBlue = Color(0xFF2979FF)
