/*
 * Holds one dated profit value, with defaults for both fields.
 */
package com.privilia.tradingbot.model

data class ProfitHistoryPoint(
    val date: String = "",
    val profit: Double = 0.0
)
