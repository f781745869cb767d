/*
 * Places the key price rows in a titled section card for a lazy list item, passing the prices
 * state to PricesOverviewContent with no badge.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.ui.components.SectionCard

@Composable
internal fun LazyItemScope.PricesOverviewItem(
    prices: State<PricesResponse>
) {
    SectionCard(
        "Wichtige Kurse",
        subtitle = "Schneller Überblick über die Kernmärkte",
        content = { PricesOverviewContent(prices) }
    )
}
