/*
 * Shared pieces of the booster screens: a themed card, a labelled progress bar and an app icon
 * loader. TurboCard and LabeledBar always fill the available width. AppIconImage reads the icon
 * from the PackageManager during composition and keeps it per package name.
 */
package com.bridanor.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap

/** Rounded surface card of the game booster screens; clickable when [onClick] is given. */
@Composable
fun TurboCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(18.dp)
    // The border is the theme outline at 40% alpha. Clickability is added only with onClick, and
    // it comes before padding so the padded area responds too.
    Column(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f), shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content
    )
}

/** A label and its value above a bar filled to [progress] (0..1). */
@Composable
fun LabeledBar(label: String, value: String, progress: Float, color: Color) {
    Column(Modifier.fillMaxWidth()) {
        // The label takes the free width, which pushes the value to the right edge.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(value, fontSize = 13.sp, color = color, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        // Progress is clamped, so 1.3 draws a full bar and -0.1 an empty one. The track is the bar
        // colour at 15% alpha.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = color,
            trackColor = color.copy(alpha = 0.15f)
        )
    }
}

/** The launcher icon of an installed app, read from the PackageManager. */
@Composable
fun AppIconImage(packageName: String, size: Dp = 40.dp, corner: Dp = 10.dp) {
    val context = LocalContext.current
    // This is keyed on packageName, so the icon is looked up again only when the package changes.
    // A missing package or a failed conversion yields null.
    val icon = remember(packageName) {
        runCatching { context.packageManager.getApplicationIcon(packageName).toBitmap().asImageBitmap() }.getOrNull()
    }
    val shape = RoundedCornerShape(corner)
    // The placeholder has the same size and shape, so rows keep their layout when no icon is
    // available.
    if (icon != null) {
        Image(icon, contentDescription = null, modifier = Modifier.size(size).clip(shape))
    } else {
        Box(Modifier.size(size).clip(shape).background(MaterialTheme.colorScheme.surfaceVariant))
    }
}
