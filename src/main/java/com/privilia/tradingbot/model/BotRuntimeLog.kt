/*
 * Holds one bot runtime log entry parsed by Gson, with snake_case JSON keys mapped to camelCase
 * properties.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class BotRuntimeLog(
    @SerializedName("status_key") val statusKey: String = "",
    @SerializedName("status_message") val statusMessage: String = "",
    val success: Int = 0,
    val price: Double? = null,
    @SerializedName("run_source") val runSource: String = "",
    @SerializedName("created_at") val createdAt: String? = null
)
