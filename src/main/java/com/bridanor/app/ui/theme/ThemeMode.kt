/*
 * Four selectable theme choices; the UI state defaults to SYSTEM.
 */
package com.bridanor.app.ui.theme

enum class ThemeMode {
    SYSTEM, LIGHT, DARK, AMOLED
}
