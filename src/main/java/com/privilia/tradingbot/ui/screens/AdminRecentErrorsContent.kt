/*
 * Lists up to five recent bot errors as user and market rows with formatted timestamps. Every row
 * is tinted negative and followed by its muted status message.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminRecentErrorsContent(
    scope: ColumnScope,
    adminOverview: AdminOverviewResponse,
) {
    // The limit is five, one fewer than the activity list. Shorter lists render in full, and an
    // empty list renders nothing.
    adminOverview.recentErrors.take(5).forEach { item ->
        LabelValueRow("${item.username} • ${item.market}", formatServerDateTime(item.createdAt), tone = appNegative)
        Text(item.statusMessage, color = appMuted, style = MaterialTheme.typography.bodySmall)
    }
}
