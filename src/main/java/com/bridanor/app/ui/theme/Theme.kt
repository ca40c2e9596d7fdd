/*
 * Wraps app content in MaterialTheme with one fixed dark colour scheme built from the shared
 * palette, plus AppTypography.
 */
package com.bridanor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Maps the palette onto Material roles; onPrimary is dark navy so text on gold primary surfaces
 * stays readable.
 */
private val AgonColorScheme = darkColorScheme(
    primary = gold,
    secondary = emerald,
    tertiary = electricBlue,
    background = DeepNavy,
    surface = SurfaceNavy,
    surfaceVariant = MidNavy,
    onPrimary = DeepNavy,
    onBackground = textPrimary,
    onSurface = textPrimary,
    onSurfaceVariant = textSecondary,
    error = rose,
)

@Composable
fun AgonAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AgonColorScheme, typography = AppTypography, content = content)
}
