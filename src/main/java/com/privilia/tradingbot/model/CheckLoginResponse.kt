/*
 * Holds a login-check reply parsed by Gson, where absent booleans default to false and absent plan
 * texts stay null.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class CheckLoginResponse(
    @SerializedName("loggedIn") val loggedIn: Boolean = false,
    val username: String? = null,
    @SerializedName("isAdmin") val isAdmin: Boolean = false,
    @SerializedName("pricingPlan") val pricingPlan: String? = null,
    @SerializedName("planName") val planName: String? = null,
    @SerializedName("planPriceLabel") val planPriceLabel: String? = null
)
