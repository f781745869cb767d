/*
 * Wraps recent bot errors in a titled section card that forms one lazy-list item.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminRecentErrorsItem(
    scope: LazyItemScope,
    adminOverview: AdminOverviewResponse,
) {
    SectionCard(
        title = "Letzte Fehler",
        hint = "Direkt aus den echten Bot-Läufen",
    ) {
        // Forwards the card's column receiver to the error content as its scope.
        AdminRecentErrorsContent(scope = this, adminOverview = adminOverview)
    }
}
