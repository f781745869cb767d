/*
 * Holds one market's price quote, with prices kept as strings and spreadPercent as a nullable
 * Double.
 */
package com.privilia.tradingbot.model

data class Snapshot(
    val market: String = "",
    val price: String = "0",
    val bid: String? = null,
    val ask: String? = null,
    val spread: String? = null,
    val spreadPercent: Double? = null,
    val status: String? = null,
    val tickSize: String? = null
)
