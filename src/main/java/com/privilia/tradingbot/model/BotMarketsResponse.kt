/*
 * Holds bot items with a success flag that defaults to false and an empty list.
 */
package com.privilia.tradingbot.model

data class BotMarketsResponse(
    val success: Boolean = false,
    val items: List<BotItem> = emptyList(),
    val error: String? = null
)
