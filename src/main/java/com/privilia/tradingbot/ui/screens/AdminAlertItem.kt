package com.privilia.tradingbot.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Private, so only code in this file can construct it.
 */
private data class AdminAlertItem(
    val title: String,
    val copy: String,
    val tone: Color
)
