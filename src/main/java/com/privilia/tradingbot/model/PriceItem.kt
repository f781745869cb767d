package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * One market's live price in EUR; the change is display text with its sign, such as "+1.25%".
 */
data class PriceItem(
    val market: String = "",
    val price: Double = 0.0,
    @SerializedName("change_percent") val changePercent: String = "0.00%"
)
