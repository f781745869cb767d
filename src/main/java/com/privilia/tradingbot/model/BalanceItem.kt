package com.privilia.tradingbot.model

/**
 * Available amount stays a String, defaulting to "0" when absent.
 */
data class BalanceItem(
  val symbol: String = "",
  val available: String = "0"
)
