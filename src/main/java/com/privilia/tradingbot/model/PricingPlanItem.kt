/*
 * Describes one pricing plan decoded by Gson from snake_case JSON. Every parameter has a default,
 * so Kotlin also generates a no-arg constructor for this class.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class PricingPlanItem(
    val code: String = "",
    val name: String = "",
    @SerializedName("price_label")
    val priceLabel: String = "-",
    val description: String = "",
    @SerializedName("max_bots")
    val maxBots: Int? = null,
    @SerializedName("max_bots_label")
    val maxBotsLabel: String = "-",
    @SerializedName("allow_auto_mode")
    val allowAutoMode: Boolean = false,
    @SerializedName("advanced_stats")
    val advancedStats: Boolean = false,
    @SerializedName("priority_support")
    val prioritySupport: Boolean = false,
    @SerializedName("paypal_enabled")
    val paypalEnabled: Boolean = false,
    @SerializedName("feature_list")
    val featureList: List<String> = emptyList(),
    @SerializedName("badge_tone")
    val badgeTone: String = "basic",
    @SerializedName("is_current")
    val isCurrent: Boolean = false
)
