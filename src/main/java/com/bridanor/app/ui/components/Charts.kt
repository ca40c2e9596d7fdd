/*
 * Draws two animated Compose charts and a legend item: paired income/expense bars per month, and a
 * donut ring of coloured segments with optional centre captions. Each chart keeps an Animatable
 * progress that goes from 0 to 1 whenever its input list changes. Every bar height and arc sweep
 * is multiplied by that progress, so the shapes grow in on each new data set. Bars scale against
 * the largest single income or expense, and arcs against the sum of entry values. LegendDot draws
 * a 9 dp dot beside a label in the same secondary colour as the month labels.
 */
package com.bridanor.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bridanor.app.data.MonthStat
import com.bridanor.app.ui.theme.blueDeep
import com.bridanor.app.ui.theme.electricBlue
import com.bridanor.app.ui.theme.gold
import com.bridanor.app.ui.theme.GoldDeep as goldDeep
import com.bridanor.app.ui.theme.textSecondary

/** Dados de um segmento do gráfico de rosca. */
data class DonutEntry(val value: Long, val color: Color, val label: String = "")

/** Par de barras (receita + despesa) por mês — usado no fluxo de caixa. */
@Composable
fun CashflowChart(stats: List<MonthStat>, modifier: Modifier = Modifier) {
    /**
     * The largest income or expense of any month sets the vertical scale, and it is clamped to at
     * least 1 so empty stats or all-zero months never divide by zero; with a max of 5000, an
     * income of 2500 fills half of the usable height.
     */
    val maxVal = (stats.maxOfOrNull { maxOf(it.income, it.expense) } ?: 0L).coerceAtLeast(1L)
    val progress = remember { Animatable(0f) }
    /**
     * Keyed on stats, so a new list snaps progress back to 0 and replays the 950 ms grow
     * animation; snapTo must come first, or the bars would animate from their previous height.
     */
    LaunchedEffect(stats) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(950, easing = FastOutSlowInEasing))
    }

    Column(modifier, Arrangement.Top, Alignment.Start) {
        Canvas(Modifier.fillMaxWidth().height(170.dp)) {
            // Each month gets an equal-width slot, and the clamp avoids dividing by zero; with
            // empty stats only the guide lines are drawn.
            val groupW = size.width / stats.size.coerceAtLeast(1)
            // Each bar takes 26% of its slot and sits 2 dp from the slot centre, so a 100 px slot
            // holds two 26 px bars with the rest left as spacing.
            val barW = groupW * 0.26f
            val gap = 2.dp.toPx()
            // linhas-guia horizontais
            for (g in 0..3) {
                // g runs 0..3, giving four lines at the top, at one third, at two thirds and at
                // the bottom.
                val y = size.height * g / 3f
                drawLine(
                    Color.White.copy(alpha = 0.06f),
                    Offset(0f, y), Offset(size.width, y),
                    strokeWidth = 1.dp.toPx()
                )
            }
            stats.forEachIndexed { i, st ->
                val x = groupW * i + groupW / 2f
                // The height is value over max, times 92% of the canvas to leave headroom, times
                // the animation progress; a height under 3 px is drawn as 3 px, so zero months
                // still show a stub.
                val ih = (st.income.toFloat() / maxVal) * size.height * 0.92f * progress.value
                val eh = (st.expense.toFloat() / maxVal) * size.height * 0.92f * progress.value
                // receita (azul)
                drawRoundRect(
                    Brush.verticalGradient(listOf(electricBlue, blueDeep)),
                    topLeft = Offset(x - barW - gap, size.height - ih.coerceAtLeast(3f)),
                    size = Size(barW, ih.coerceAtLeast(3f)),
                    cornerRadius = CornerRadius(6f, 6f)
                )
                // despesa (dourado)
                drawRoundRect(
                    Brush.verticalGradient(listOf(gold, goldDeep)),
                    topLeft = Offset(x + gap, size.height - eh.coerceAtLeast(3f)),
                    size = Size(barW, eh.coerceAtLeast(3f)),
                    cornerRadius = CornerRadius(6f, 6f)
                )
            }
        }
        // Each label has weight 1f across the full width, which matches the canvas's equal slots,
        // so every label centres under its bar pair.
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            Arrangement.Start,
            Alignment.Top
        ) {
            stats.forEach { st ->
                Text(
                    st.label,
                    color = textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/** Gráfico de rosca (donut) com textos opcionais ao centro. */
@Composable
fun DonutChart(
    entries: List<DonutEntry>,
    modifier: Modifier = Modifier,
    diameter: Dp = 150.dp,
    centerTop: String = "",
    centerBottom: String = ""
) {
    // The total is clamped to at least 1 so an empty or all-zero list does not divide by zero;
    // with no entries, only the grey track is drawn.
    val total = entries.sumOf { it.value }.coerceAtLeast(1)
    val progress = remember { Animatable(0f) }
    // Keyed on entries, so a new list restarts the sweep from zero over 1000 ms.
    LaunchedEffect(entries) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(1000, easing = FastOutSlowInEasing))
    }

    Box(modifier.size(diameter), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The arc rectangle is inset by half the stroke on every side, so the 20 dp stroke,
            // which is centred on the arc path, stays inside the canvas.
            val stroke = 20.dp.toPx()
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(stroke / 2f, stroke / 2f)
            // trilha
            drawArc(
                color = Color.White.copy(alpha = 0.06f),
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(width = stroke)
            )
            // Starting at -90° puts the first segment at twelve o'clock, with later segments
            // following clockwise; at full progress, values 30 and 70 sweep 108° and 252°, and the
            // second segment starts at 18°.
            var start = -90f
            entries.forEach { e ->
                val sweep = 360f * e.value / total * progress.value
                // A zero-value entry is not drawn, and its zero sweep leaves start unchanged.
                // Round caps reach half a stroke past each arc end, so neighbouring segments
                // overlap slightly.
                if (e.value > 0) {
                    drawArc(
                        color = e.color,
                        startAngle = start,
                        sweepAngle = sweep,
                        useCenter = false,
                        topLeft = topLeft,
                        size = arcSize,
                        style = Stroke(width = stroke, cap = StrokeCap.Round)
                    )
                }
                start += sweep
            }
        }
        // The Box's centre alignment places these captions in the middle of the ring, and each
        // caption is emitted only when its string is non-empty.
        Column(Modifier, Arrangement.Top, Alignment.CenterHorizontally) {
            if (centerTop.isNotEmpty()) {
                Text(
                    centerTop,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            if (centerBottom.isNotEmpty()) {
                Text(
                    centerBottom,
                    color = textSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/** Item de legenda com bolinha colorida. */
@Composable
fun LegendDot(color: Color, label: String, modifier: Modifier = Modifier) {
    // The dot is clipped to a circle before the background is applied, so the colour fills only
    // the circle.
    Row(modifier, Arrangement.Start, Alignment.CenterVertically) {
        Box(
            Modifier
                .size(9.dp)
                .clip(CircleShape)
                .background(color)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            color = textSecondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
