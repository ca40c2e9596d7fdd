/*
 * Paints an animated full-screen backdrop: a vertical navy gradient, three sliding radial glows
 * and a field of twinkling dots, with the caller's content on top. It also provides a separate
 * translucent image that bobs, tilts and scales. Each composable runs its own infinite transition,
 * and the animated floats are read inside draw or graphics-layer blocks. PremiumBackground embeds
 * ParticleField, and the order of children in its Box sets the stacking.
 */
package com.bridanor.app.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.bridanor.app.ui.theme.DeepNavy
import com.bridanor.app.ui.theme.electricBlue as ElectricBlue
import com.bridanor.app.ui.theme.gold as Gold
import com.bridanor.app.ui.theme.MidNavy
import com.bridanor.app.ui.theme.Purple
import kotlin.math.sin
import kotlin.random.Random

/** One sparkle of the particle field: position and size in fractions of the canvas. */
private data class Particle(
    val x: Float,
    val y: Float,
    val size: Float,
    val speed: Float,
    val phase: Float,
)

/**
 * Particle field: soft sparkles drifting upward over the app background.
 */
@Composable
fun ParticleField(modifier: Modifier = Modifier, count: Int = 42) {
    /**
     * remember has no key, so the random particles are made once and keep their places. A later
     * change to count does not rebuild them. Ranges: x and y in [0,1), size 0.6 to 2.8 dp, speed
     * 0.35 to 1.25 canvas heights per cycle, phase 0 to 6.28 radians.
     */
    val particles = remember {
        List(count) {
            Particle(
                x = Random.nextFloat(),
                y = Random.nextFloat(),
                size = 0.6f + Random.nextFloat() * 2.2f,
                speed = 0.35f + Random.nextFloat() * 0.9f,
                phase = Random.nextFloat() * 6.28f,
            )
        }
    }
    /**
     * t rises linearly from 0 to 1 over 26 seconds, then Restart sets it back to 0.
     */
    val infinite = rememberInfiniteTransition(label = "particles")
    val t by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(26000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "t",
    )
    Canvas(modifier = modifier) {
        // The y wrap is needed because Kotlin's % keeps the dividend's sign. For example, y 0.2, t
        // 0.5 and speed 0.8 give -0.2; % 1 stays -0.2, + 1 gives 0.8, and % 1 gives 0.8, so every
        // dot stays within [0,1).
        particles.forEachIndexed { i, p ->
            // Drift upward, wrapping around
            val y = ((p.y - t * p.speed) % 1f + 1f) % 1f
            // Sways sideways by at most 2.5% of the width, with two full sine periods per cycle
            // because 12.56 is about 4π.
            val x = p.x + sin(t * 12.56f + p.phase) * 0.025f
            // Maps the sine from [-1,1] to [0,1] with three periods per cycle, so alpha below runs
            // from 0.10 to 0.40.
            val twinkle = (sin(t * 18.84f + p.phase * 2f) + 1f) / 2f
            val alpha = 0.10f + 0.30f * twinkle
            // Colours rotate by index, so the default 42 particles split into 14 of each tint.
            val tint = when (i % 3) {
                0 -> Gold
                1 -> Purple
                else -> ElectricBlue
            }
            // Size is in dp and is converted to pixels, while the centre scales the fractions to
            // the canvas size.
            drawCircle(
                color = tint.copy(alpha = alpha),
                radius = p.size.dp.toPx(),
                center = Offset(x * size.width, y * size.height),
            )
        }
    }
}

/** Full-screen animated premium background with drifting aurora blobs + particles */
@Composable
fun PremiumBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val transition = rememberInfiniteTransition(label = "bg")
    // Reverse makes shift go 0 to 1 over 14 seconds and back again, so the glows slide back and
    // forth without jumping.
    val shift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(14000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "shift",
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(DeepNavy, MidNavy, Color(0xFF070C1E), DeepNavy)
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each glow's gradient radius equals its circle radius, so the colour fades fully to
        // transparent at the circle's edge. The radii follow the width only.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // Purple aurora
            val c1 = Offset(w * (0.05f + shift * 0.25f), h * 0.10f)
            // The purple centre moves from 5% to 30% of the width at a fixed 10% of the height.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Purple.copy(alpha = 0.20f), Color.Transparent),
                    center = c1,
                    radius = w * 0.75f,
                ),
                radius = w * 0.75f,
                center = c1,
            )
            // Blue aurora
            val c2 = Offset(w * (0.95f - shift * 0.20f), h * (0.82f + shift * 0.06f))
            // The blue centre moves left from 95% to 75% of the width and down from 82% to 88% of
            // the height.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(ElectricBlue.copy(alpha = 0.14f), Color.Transparent),
                    center = c2,
                    radius = w * 0.85f,
                ),
                radius = w * 0.85f,
                center = c2,
            )
            // Gold glow
            val c3 = Offset(w * 0.85f, h * (0.30f + shift * 0.12f))
            // The gold centre stays at 85% of the width and moves from 30% to 42% of the height.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Gold.copy(alpha = 0.08f), Color.Transparent),
                    center = c3,
                    radius = w * 0.5f,
                ),
                radius = w * 0.5f,
                center = c3,
            )
        }
        // Drawn after the glows and before content, so particles sit above the aurora but under
        // the caller's UI.
        ParticleField(modifier = Modifier.fillMaxSize())
        content()
    }
}

/**
 * Subtly floating, faded brand image:
 * it bobs vertically and breathes (gentle scale + tilt), staying translucent.
 */
@Composable
fun FloatingImage(
    resId: Int,
    modifier: Modifier = Modifier,
    baseAlpha: Float = 0.35f,
    drift: Float = 16f,
) {
    // The three loops last 5.4, 7.8 and 4.6 seconds, so bob, tilt and breathing drift out of step
    // with each other.
    val infinite = rememberInfiniteTransition(label = "float")
    // translationY is in pixels, so drift is a pixel amount, not dp.
    val dy by infinite.animateFloat(
        initialValue = -drift,
        targetValue = drift,
        animationSpec = infiniteRepeatable(
            animation = tween(5400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dy",
    )
    // Tilt swings between -2.2 and 2.2 degrees.
    val rot by infinite.animateFloat(
        initialValue = -2.2f,
        targetValue = 2.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(7800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "rot",
    )
    val breathe by infinite.animateFloat(
        initialValue = 0.97f,
        targetValue = 1.03f,
        animationSpec = infiniteRepeatable(
            animation = tween(4600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathe",
    )
    // The null contentDescription marks the image as decorative, so accessibility services skip
    // it.
    Image(
        painter = painterResource(id = resId),
        contentDescription = null,
        modifier = modifier.graphicsLayer {
            // These transforms are applied in the graphics layer, so they move the image without
            // relayout. The alpha stays fixed at baseAlpha.
            translationY = dy
            rotationZ = rot
            scaleX = breathe
            scaleY = breathe
            alpha = baseAlpha
        },
    )
}
