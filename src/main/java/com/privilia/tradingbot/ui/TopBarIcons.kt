/*
 * Provides two composable lambdas that draw the refresh and logout icons, with German content
 * descriptions for accessibility services.
 */
package com.privilia.tradingbot.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Stored as a value so callers can pass it straight into a composable slot.
 */
internal val refreshIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Refresh,
        contentDescription = "Aktualisieren"
    )
}

/**
 * The AutoMirrored icon flips in right-to-left layouts.
 */
internal val logoutIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.Logout,
        contentDescription = "Ausloggen"
    )
}
