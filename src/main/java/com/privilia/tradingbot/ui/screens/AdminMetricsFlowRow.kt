/*
 * Lays out the admin metric tiles in a wrapping row, with 12dp gaps between tiles and between
 * wrapped lines.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.privilia.tradingbot.model.AdminOverviewResponse

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AdminMetricsFlowRow(
    adminOverview: AdminOverviewResponse,
) {
    // The vertical spacing only takes effect once tiles wrap onto a second line, which the 47%
    // tile widths cause.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AdminMetricTiles(scope = this, adminOverview = adminOverview)
    }
}
