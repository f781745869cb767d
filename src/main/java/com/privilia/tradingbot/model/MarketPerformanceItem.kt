/*
 * Per-market buy and sell counts and realized profit; Gson maps realized_profit onto
 * realizedProfit.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class MarketPerformanceItem(
    val market: String = "",
    val buys: Int = 0,
    val sells: Int = 0,
    @SerializedName("realized_profit") val realizedProfit: Double = 0.0
)
