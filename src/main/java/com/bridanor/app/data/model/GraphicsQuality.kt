package com.bridanor.app.data.model

/**
 * Four quality tiers in declaration order, each with a display label.
 */
enum class GraphicsQuality(val label: String) {
    LOW("Rendah"),
    MEDIUM("Sedang"),
    HIGH("Tinggi"),
    ULTRA("Ultra")
}
