/*
 * A bot's market, strategy, enabled state and last run; SerializedName binds the snake_case
 * last_run keys to these fields.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class LatestBotOverview(
    val market: String? = null,
    val strategy: String? = null,
    val enabled: Boolean = false,

    @SerializedName("last_run_message")
    val lastRunMessage: String? = null,

    @SerializedName("last_run_at")
    val lastRunAt: String? = null
)
