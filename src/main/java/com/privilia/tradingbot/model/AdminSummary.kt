/*
 * Aggregate user, bot and 24-hour trade counts, decoded by Gson from snake_case keys.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Each count is an Int defaulting to zero; AdminOverviewResponse also uses AdminSummary() as its
 * own default, giving all zeros when the summary is absent.
 */
data class AdminSummary(
    @SerializedName("total_users")
    val totalUsers: Int = 0,
    @SerializedName("basic_users")
    val basicUsers: Int = 0,
    @SerializedName("pro_users")
    val proUsers: Int = 0,
    @SerializedName("premium_users")
    val premiumUsers: Int = 0,
    @SerializedName("admin_users")
    val adminUsers: Int = 0,
    @SerializedName("total_bots")
    val totalBots: Int = 0,
    @SerializedName("active_bots")
    val activeBots: Int = 0,
    @SerializedName("paused_bots")
    val pausedBots: Int = 0,
    @SerializedName("real_bots")
    val realBots: Int = 0,
    @SerializedName("error_bots")
    val errorBots: Int = 0,
    @SerializedName("trades_last_24h")
    val tradesLast24h: Int = 0
)
