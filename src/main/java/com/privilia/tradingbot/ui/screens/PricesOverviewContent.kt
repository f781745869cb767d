/*
 * Shows three fixed price rows for BTC, LINK and SOL, in that order, each read from the matching
 * field of the prices response. Nothing here loops over markets.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.ui.components.LabelValueRow

@Composable
internal fun ColumnScope.PricesOverviewContent(
    prices: State<PricesResponse>
) {
    LabelValueRow("BTC", prices.value.BTC)
    LabelValueRow("LINK", prices.value.LINK)
    LabelValueRow("SOL", prices.value.SOL)
}
