/*
 * Holds one activity record decoded by Gson, mapping snake_case keys onto properties.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Strings default to empty and success to zero; price and createdAt stay null when missing.
 */
data class AdminActivityItem(
    val username: String = "",
    val market: String = "",
    val strategy: String = "",
    @SerializedName("status_key")
    val statusKey: String = "",
    @SerializedName("status_message")
    val statusMessage: String = "",
    val success: Int = 0,
    @SerializedName("run_source")
    val runSource: String = "",
    val price: Double? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
