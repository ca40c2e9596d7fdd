package com.bridanor.app.ui.screens

// Progress supplier: maps a percentage to a fraction clamped to 0..1.
internal fun percentFraction(percent: Float): () -> Float = {
    (percent / 100f).coerceIn(0f, 1f)
}
