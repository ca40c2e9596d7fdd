/*
 * Provides the styled building blocks of the runner screens: a glass card, an animated gradient
 * action button, an outlined button, a currency badge and a progress bar. Most build their look
 * from modifiers in a fixed order: clip first so later backgrounds and ripples follow the rounded
 * shape, and padding last so it spaces only the content. The action button and progress bar double
 * a one-colour list so their gradient gets two stops.
 */
package com.bridanor.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bridanor.app.ui.theme.cosmicSurface
import com.bridanor.app.ui.theme.cosmicSurfaceVariant
import com.bridanor.app.ui.theme.textPrimary

// Komponen dasar tampilan "cosmic" untuk layar game runner.

@Composable
fun CosmicGlassCard(
    modifier: Modifier = Modifier,
    holographicColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    // The background fades from the variant surface at 92% alpha to the surface at 96%. The border
    // fades from holographicColor to a quarter of its alpha.
    val shape = RoundedCornerShape(20.dp)
    Column(
        modifier = modifier
            .clip(shape)
            .background(Brush.verticalGradient(listOf(cosmicSurfaceVariant.copy(alpha = 0.92f), cosmicSurface.copy(alpha = 0.96f))))
            .border(1.2.dp, Brush.linearGradient(listOf(holographicColor, holographicColor.copy(alpha = 0.25f))), shape)
            .padding(16.dp),
        content = content
    )
}

@Composable
fun CosmicActionButton(
    text: String,
    modifier: Modifier = Modifier,
    colors: List<Color>,
    enabled: Boolean = true,
    contentColor: Color = Color.White,
    shimmer: Boolean = false,
    pulsing: Boolean = false,
    icon: (@Composable () -> Unit)? = null,
    onClick: () -> Unit
) {
    // One infinite transition drives both animations, which run whenever the button is composed.
    // pulsing and shimmer only decide whether their values are applied.
    val transition = rememberInfiniteTransition(label = "cosmicAction")
    // pulse swings from 1 to 1.04 and back every 900 ms.
    val pulse by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "pulse"
    )
    // sweep runs from -0.3 to 1.3 over 1600 ms and then restarts, so the shimmer band starts and
    // ends outside the button.
    val sweep by transition.animateFloat(
        initialValue = -0.3f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing)),
        label = "shimmer"
    )
    val shape = RoundedCornerShape(20.dp)
    // A one-colour list is doubled to give the gradient two stops; longer lists are used as given.
    val brushColors = if (colors.size > 1) colors else colors + colors
    // scale works at draw time, so the pulse enlarges the button without moving its neighbours.
    // When disabled, the colours drop to 50% alpha and neither pulse nor shimmer is applied.
    Row(
        modifier = modifier
            .scale(if (pulsing && enabled) pulse else 1f)
            .clip(shape)
            .background(Brush.horizontalGradient(brushColors.map { if (enabled) it else it.copy(alpha = 0.5f) }))
            .drawWithContent {
                // Children are drawn first and the band afterward, so the shimmer also passes over
                // the text and icon.
                drawContent()
                if (shimmer && enabled) {
                    // The band is centred at sweep × width and reaches 20% of the width on either
                    // side. For example, at sweep -0.3 it covers -0.5 to -0.1 of the width, which
                    // is fully outside.
                    val x = size.width * sweep
                    drawRect(
                        Brush.linearGradient(
                            listOf(Color.Transparent, Color.White.copy(alpha = 0.35f), Color.Transparent),
                            start = Offset(x - size.width * 0.2f, 0f),
                            end = Offset(x + size.width * 0.2f, size.height)
                        )
                    )
                }
            }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When an icon is given, it sits before the text, 8 dp apart, with the pair centred.
        icon?.invoke()
        Text(text = text, color = contentColor, fontSize = 14.sp, fontWeight = FontWeight.Black, letterSpacing = 0.8.sp)
    }
}

@Composable
fun CosmicOutlinedButton(
    text: String,
    onClick: () -> Unit,
    borderColor: Color,
    modifier: Modifier = Modifier
) {
    // The text colour is always textPrimary; only the border takes borderColor.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(1.5.dp, borderColor)
    ) {
        Text(text = text, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun CosmicCurrencyBadge(
    emoji: String,
    amount: Int,
    glow: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    val shape = RoundedCornerShape(14.dp)
    // The badge is clickable only when onClick is given; otherwise no touch handling or ripple is
    // added.
    Row(
        modifier = modifier
            .clip(shape)
            .background(cosmicSurface.copy(alpha = 0.85f))
            .border(1.dp, glow.copy(alpha = 0.6f), shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = emoji, fontSize = 13.sp)
        // "%,d" groups thousands in the device locale, so 12345 shows as 12,345 or as 12.345 where
        // the locale uses dots.
        Text(text = "%,d".format(amount), color = glow, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
fun CosmicProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp,
    colors: List<Color>
) {
    // A corner radius of half the height makes both ends round.
    val shape = RoundedCornerShape(height / 2)
    Box(
        modifier = modifier
            .height(height)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.12f))
    ) {
        // The fill width is progress clamped to 0..1. For example, 0.25 fills a quarter, 1.4 fills
        // the whole bar and -0.2 draws nothing.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .clip(shape)
                .background(Brush.horizontalGradient(if (colors.size > 1) colors else colors + colors))
        )
    }
}
