/*
 * Wraps a success flag, a list of trade records and a profit total.
 */
package com.privilia.tradingbot.model

data class TradesResponse(
    val success: Boolean = false,
    val trades: List<TradeItem> = emptyList(),
    val profit: Double = 0.0
)
