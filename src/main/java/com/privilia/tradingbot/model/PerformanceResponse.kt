/*
 * Carries aggregate trading results decoded by Gson, with snake_case keys mapped through
 * SerializedName and defaults for omitted keys.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * topCoin and worstCoin stay null when absent, so callers must handle a missing best or worst
 * market.
 */
data class PerformanceResponse(
    val success: Boolean = false,
    @SerializedName("total_buys") val totalBuys: Int = 0,
    @SerializedName("total_sells") val totalSells: Int = 0,
    @SerializedName("realized_profit") val realizedProfit: Double = 0.0,
    @SerializedName("markets_traded") val marketsTraded: Int = 0,
    @SerializedName("top_coin") val topCoin: PerformanceCoin? = null,
    @SerializedName("worst_coin") val worstCoin: PerformanceCoin? = null,
    @SerializedName("top_markets") val topMarkets: List<MarketPerformanceItem> = emptyList(),
    val error: String? = null
)
