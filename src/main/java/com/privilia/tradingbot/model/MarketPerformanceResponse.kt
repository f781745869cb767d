/*
 * Success flag, per-market results that default to an empty list, and an optional error message.
 */
package com.privilia.tradingbot.model

data class MarketPerformanceResponse(
    val success: Boolean = false,
    val items: List<MarketPerformanceItem> = emptyList(),
    val error: String? = null
)
