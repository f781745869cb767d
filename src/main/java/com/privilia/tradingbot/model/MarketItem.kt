package com.privilia.tradingbot.model

// --------------------
// Markets
// --------------------
data class MarketItem(
    val market: String = "",
    val base: String = "",
    val quote: String = "",
    val status: String? = null
)
