/*
 * Lists up to six recent bot-engine activities. Each one is a user and market row with its
 * formatted timestamp and a muted status line beneath it. The row is tinted positive only when
 * success equals 1, and warning for any other value such as 0.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminRecentActivityContent(
    scope: ColumnScope,
    adminOverview: AdminOverviewResponse,
) {
    // take(6) keeps the first six entries in the order received. Shorter lists show in full, and
    // an empty list draws nothing.
    adminOverview.recentActivity.take(6).forEach { item ->
        LabelValueRow(
            "${item.username} • ${item.market}",
            formatServerDateTime(item.createdAt),
            tone = if (item.success == 1) appPositive else appWarning,
        )
        Text(item.statusMessage, color = appMuted, style = MaterialTheme.typography.bodySmall)
    }
}
