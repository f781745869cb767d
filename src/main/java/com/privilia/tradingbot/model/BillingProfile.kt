/*
 * Holds one user's billing subscription record parsed from JSON; SerializedName maps the
 * snake_case keys onto these camelCase properties.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and absent
 * keys stay empty or null.
 */
data class BillingProfile(
    val username: String = "",
    val provider: String = "",
    @SerializedName("subscription_id")
    val subscriptionId: String? = null,
    @SerializedName("plan_code")
    val planCode: String? = null,
    val status: String? = null,
    @SerializedName("next_billing_time")
    val nextBillingTime: String? = null,
    @SerializedName("last_event")
    val lastEvent: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
