/*
 * Describes the bot's state, today's totals and the account's trading settings, and every
 * parameter has a default, so Kotlin also gives it a no-arg constructor.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * useRealOrders and trailingSellEnabled are Ints, not Booleans, and three fields name their JSON
 * keys for Gson.
 */
data class StatusResponse(
    val botStatus: String = "Offline",
    val profitToday: Double = 0.0,
    val tradesToday: Int = 0,
    val strategy: String = "",
    val username: String = "",
    @SerializedName("isAdmin")
    val isAdmin: Boolean = false,
    @SerializedName("pricingPlan")
    val pricingPlan: String = "basic",
    @SerializedName("planName")
    val planName: String = "Basic",
    val takeProfitPercent: Double = 0.0,
    val stopLossPercent: Double = 0.0,
    val useRealOrders: Int = 0,
    val trailingSellEnabled: Int = 0,
    val trailingSellStartPercent: Double = 0.0,
    val trailingSellDropPercent: Double = 0.0
)
