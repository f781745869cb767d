/*
 * Success flag, market list and optional error; count is a separate field, not computed from
 * markets.
 */
package com.privilia.tradingbot.model

data class MarketsResponse(
    val success: Boolean = false,
    val markets: List<MarketItem> = emptyList(),
    val count: Int = 0,
    val error: String? = null
)
