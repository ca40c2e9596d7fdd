/*
 * Defines five fixed navigation destinations, each pairing a route key with a display label and a
 * Material icon.
 */
package com.bridanor.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each route string is distinct; iterating the entries yields them in declaration order, HOME
 * through ACARA.
 */
enum class AppDestination(val route: String, val label: String, val icon: ImageVector) {
    HOME("home", "Utama", Icons.Default.Home),
    MISI("misi", "Misi", Icons.Default.Assignment),
    AKU("aku", "Aku", Icons.Default.Person),
    TOKO("toko", "Toko", Icons.Default.ShoppingCart),
    ACARA("acara", "Acara", Icons.Default.Star)
}
