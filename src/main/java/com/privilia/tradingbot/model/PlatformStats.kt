/*
 * Holds platform-wide activity counts decoded by Gson; snake_case JSON keys map onto these
 * properties, and each count defaults to zero.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class PlatformStats(
    @SerializedName("active_bots")
    val activeBots: Int = 0,
    @SerializedName("trades_today")
    val tradesToday: Int = 0,
    @SerializedName("total_users")
    val totalUsers: Int = 0
)
