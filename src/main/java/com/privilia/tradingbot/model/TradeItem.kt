/*
 * Holds one trade record; every field has a default, so it can be built with no arguments.
 */
package com.privilia.tradingbot.model

data class TradeItem(
    val market: String = "",
    val side: String = "",
    val price: Double = 0.0,
    val amount: Double = 0.0,
    val source: String = "",
    val created_at: String = ""
)
