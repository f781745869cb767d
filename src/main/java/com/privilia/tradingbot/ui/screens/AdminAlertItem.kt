package com.privilia.tradingbot.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * One admin alarm: headline, explanation and accent colour; buildAdminAlerts makes them and the
 * alert cards show them.
 */
internal data class AdminAlertItem(
    val title: String,
    val copy: String,
    val tone: Color
)
