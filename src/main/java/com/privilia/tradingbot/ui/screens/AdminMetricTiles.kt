/*
 * Emits four fixed metric tiles from the overview summary, showing each count as a plain integer.
 * It is meant to be called inside a FlowRow, which decides where the tiles wrap.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AdminMetricTiles(
    scope: FlowRowScope,
    adminOverview: AdminOverviewResponse,
) {
    // Each tile takes 47% of the row width, so two tiles share a line with the 12dp gap. On a
    // 360dp row, 2 × 169.2 + 12 = 350.4dp fits, which gives a 2×2 grid.
    MetricTile("Aktive Bots", adminOverview.summary.activeBots.toString(), modifier = Modifier.fillMaxWidth(0.47f))
    MetricTile("Fehler-Bots", adminOverview.summary.errorBots.toString(), modifier = Modifier.fillMaxWidth(0.47f), tone = appNegative)
    MetricTile("Admins", adminOverview.summary.adminUsers.toString(), modifier = Modifier.fillMaxWidth(0.47f), tone = appAccent)
    MetricTile("Trades 24h", adminOverview.summary.tradesLast24h.toString(), modifier = Modifier.fillMaxWidth(0.47f), tone = appPositive)
}
