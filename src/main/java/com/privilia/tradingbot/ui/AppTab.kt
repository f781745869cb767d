/*
 * Defines the navigation tabs, each pairing a display label with an outlined Material icon.
 */
package com.privilia.tradingbot.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ShowChart
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets ordinal and entry order, so Dashboard comes first and Admin last.
 */
enum class AppTab(val label: String, val icon: ImageVector) {
    Dashboard("Dashboard", Icons.Outlined.Dashboard),
    Bots("Bots", Icons.Outlined.SmartToy),
    /**
     * Label differs from the constant name, so matching on label text and on enum name gives
     * different strings.
     */
    Community("Forum", Icons.Outlined.Forum),
    Trades("Trades", Icons.AutoMirrored.Outlined.ShowChart),
    Account("Konto", Icons.Outlined.Person),
    Admin("Admin", Icons.Outlined.AdminPanelSettings)
}
