/*
 * Renders per-market realized profit rows, then strongest and weakest market lines taken from the
 * overall performance response.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.MarketPerformanceItem
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.appMuted
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.formatEuro

@Composable
internal fun ColumnScope.CoinPerformanceContent(
    marketPerformance: State<List<MarketPerformanceItem>>,
    performance: State<PerformanceResponse>
) {
    if (marketPerformance.value.isEmpty()) {
        Text("Noch keine Coin Performance vorhanden", color = appMuted)
    } else {
        // Only the first six entries show, in list order. A profit of exactly 0.0 takes the
        // positive colour, so 0.0 gives appPositive and -0.01 gives appNegative.
        marketPerformance.value.take(6).forEach { item ->
            LabelValueRow(
                item.market + " | " + item.buys + " Buys / " + item.sells + " Sells",
                formatEuro(item.realizedProfit),
                if (item.realizedProfit >= 0.0) appPositive else appNegative
            )
        }
    }

    // These lines do not depend on the list above. They appear even when it is empty, and each is
    // skipped when its field is null.
    performance.value.topCoin?.let { top ->
        Text("Stärkster Markt: ${top.market} (${formatEuro(top.profit)})", color = appMuted)
    }

    performance.value.worstCoin?.let { worst ->
        Text("Schwächster Markt: ${worst.market} (${formatEuro(worst.profit)})", color = appMuted)
    }
}
