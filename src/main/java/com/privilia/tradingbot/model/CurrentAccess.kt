/*
 * Describes the user's plan, bot limit, roles and feature set, parsed by Gson from snake_case JSON
 * keys.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults give a plan coded basic with dash labels; maxBots stays null unless given, and features
 * falls back to a default AccessFeatures.
 */
data class CurrentAccess(
    val username: String = "",
    @SerializedName("plan_code") val planCode: String = "basic",
    @SerializedName("plan_name") val planName: String = "Basic",
    @SerializedName("price_label") val priceLabel: String = "-",
    val description: String = "",
    @SerializedName("max_bots") val maxBots: Int? = null,
    @SerializedName("max_bots_label") val maxBotsLabel: String = "-",
    @SerializedName("is_admin") val isAdmin: Boolean = false,
    @SerializedName("is_owner") val isOwner: Boolean = false,
    @SerializedName("pricing_updated_at") val pricingUpdatedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val features: AccessFeatures = AccessFeatures()
)
