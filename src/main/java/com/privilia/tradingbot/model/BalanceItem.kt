/*
 * One asset balance from JSON; available stays text, defaulting to "0".
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class BalanceItem(
  val symbol: String = "",
  val available: String = "0",
  @SerializedName("value_eur") val valueEur: Double = 0.0
)
