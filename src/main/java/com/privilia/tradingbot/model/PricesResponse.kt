/*
 * Carries a price lookup result: one display string per fixed symbol, defaulting to "-", plus a
 * list of price items and an optional error.
 */
package com.privilia.tradingbot.model

data class PricesResponse(
    val success: Boolean = false,
    val BTC: String = "-",
    val LINK: String = "-",
    val SOL: String = "-",
    val PEPE: String = "-",
    val prices: List<PriceItem> = emptyList(),
    val error: String? = null
)
