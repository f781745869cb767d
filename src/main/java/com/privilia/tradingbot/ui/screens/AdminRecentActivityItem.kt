/*
 * Wraps recent bot activity in a titled section card that forms one lazy-list item.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminRecentActivityItem(
    scope: LazyItemScope,
    adminOverview: AdminOverviewResponse,
) {
    SectionCard(
        title = "Letzte Bot-Aktivität",
        hint = "Was die Bot-Engine zuletzt gemacht hat",
    ) {
        // The card's column receiver is forwarded as the scope that the activity content takes.
        AdminRecentActivityContent(scope = this, adminOverview = adminOverview)
    }
}
