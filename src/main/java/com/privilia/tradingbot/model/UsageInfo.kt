/*
 * Carries bot-usage limits read from JSON, where Gson's SerializedName maps the snake_case keys
 * onto the camelCase properties.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class UsageInfo(
    @SerializedName("bot_count") val botCount: Int = 0,
    @SerializedName("slots_left") val slotsLeft: Int? = null,
    @SerializedName("max_bots") val maxBots: Int? = null,
    @SerializedName("max_bots_label") val maxBotsLabel: String = "-",
    @SerializedName("has_unlimited_bots") val hasUnlimitedBots: Boolean = false,
    @SerializedName("can_use_auto_mode") val canUseAutoMode: Boolean = false
)
