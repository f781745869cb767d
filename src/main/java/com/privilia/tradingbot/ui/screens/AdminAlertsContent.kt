/*
 * Lists admin alerts in their given order, each as a pill tinted by its tone and followed by its
 * text.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminAlertsContent(
    scope: ColumnScope,
    alerts: List<AdminAlertItem>,
) {
    // An empty list draws nothing here, so the enclosing card shows only its title and hint.
    alerts.forEach { item ->
        StatusPill(label = item.title, accent = item.tone)
        HintText(item.copy)
    }
}
