/*
 * Shows the admin overview card, with the total user count as its subtitle and the metric tile
 * grid as its body.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminOverviewItem(
    scope: LazyItemScope,
    adminOverview: AdminOverviewResponse,
) {
    // The subtitle interpolates totalUsers, so a count of 42 becomes "42 Nutzer".
    SectionCard(
        title = "Admin-Übersicht",
        subtitle = "${adminOverview.summary.totalUsers} Nutzer",
        hint = "Nutzer, Billing, Bot-Status und Support-Fälle zentral im Blick",
    ) {
        AdminMetricsFlowRow(adminOverview = adminOverview)
    }
}
