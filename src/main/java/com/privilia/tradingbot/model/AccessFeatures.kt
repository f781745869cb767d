/*
 * Gson-decoded feature flags, mapping snake_case JSON keys onto camelCase properties.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave flags false.
 */
data class AccessFeatures(
    @SerializedName("allow_auto_mode")
    val allowAutoMode: Boolean = false,
    @SerializedName("advanced_stats")
    val advancedStats: Boolean = false,
    @SerializedName("priority_support")
    val prioritySupport: Boolean = false
)
