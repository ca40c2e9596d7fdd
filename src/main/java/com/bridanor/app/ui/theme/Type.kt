/*
 * Defines the app's Material 3 text styles: one font family built from five bundled weights, and a
 * Typography whose styles draw on that family. Passing AppTypography to a MaterialTheme lets
 * components that read MaterialTheme.typography use these styles.
 */
package com.bridanor.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.bridanor.app.R

/**
 * Maps each FontWeight from Normal to ExtraBold to its bundled font file. A style that asks for
 * another weight, such as Light, gets the nearest of these five through Compose's font matching.
 * Renaming or removing a resource breaks the R.font reference at compile time.
 */
val PlusJakarta = FontFamily(
    Font(R.font.plus_jakarta_regular,    FontWeight.Normal),
    Font(R.font.plus_jakarta_medium,     FontWeight.Medium),
    Font(R.font.plus_jakarta_semibold,   FontWeight.SemiBold),
    Font(R.font.plus_jakarta_bold,       FontWeight.Bold),
    Font(R.font.plus_jakarta_extrabold,  FontWeight.ExtraBold)
)

/**
 * Overrides thirteen Material 3 roles. displayMedium and displaySmall are not passed, so they keep
 * the library defaults rather than PlusJakarta. Display and headline styles use ExtraBold, titles
 * use Bold or SemiBold, body styles use Normal, and labels use SemiBold or Medium. Each lineHeight
 * sits 4 to 8sp above its fontSize, for example 57sp text on 64sp lines. Only titleMedium sets
 * letterSpacing.
 */
val AppTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.ExtraBold,
        fontSize   = 57.sp,
        lineHeight = 64.sp
    ),
    headlineLarge = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.ExtraBold,
        fontSize   = 32.sp,
        lineHeight = 40.sp
    ),
    headlineMedium = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.ExtraBold,
        fontSize   = 28.sp,
        lineHeight = 36.sp
    ),
    headlineSmall = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.ExtraBold,
        fontSize   = 24.sp,
        lineHeight = 32.sp
    ),
    titleLarge = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Bold,
        fontSize   = 20.sp,
        lineHeight = 28.sp
    ),
    titleMedium = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.1.sp
    ),
    titleSmall = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 14.sp,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Normal,
        fontSize   = 16.sp,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Normal,
        fontSize   = 14.sp,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Normal,
        fontSize   = 12.sp,
        lineHeight = 16.sp
    ),
    labelLarge = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.SemiBold,
        fontSize   = 14.sp,
        lineHeight = 20.sp
    ),
    labelMedium = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Medium,
        fontSize   = 12.sp,
        lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        fontFamily = PlusJakarta,
        fontWeight = FontWeight.Medium,
        fontSize   = 11.sp,
        lineHeight = 16.sp
    )
)
