/*
 * Places the coin performance rows in a titled section card for a lazy list item, forwarding both
 * states to CoinPerformanceContent.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.MarketPerformanceItem
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.ui.components.SectionCard

@Composable
internal fun LazyItemScope.CoinPerformanceItem(
    marketPerformance: State<List<MarketPerformanceItem>>,
    performance: State<PerformanceResponse>
) {
    // The badge counts every market, while the content lists at most six, so a badge of 9 Märkte
    // can head six rows.
    SectionCard(
        "Coin Performance",
        subtitle = "So laufen deine Märkte aktuell im Vergleich",
        badge = marketPerformance.value.size.toString() + " Märkte",
        content = { CoinPerformanceContent(marketPerformance, performance) }
    )
}
