/*
 * Bundles the pricing screen payload: access, usage, billing, platform stats and plans. Usage and
 * stats default to empty instances rather than null.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class PricingOverviewResponse(
    val success: Boolean = false,
    @SerializedName("current_access")
    val currentAccess: CurrentAccess? = null,
    val usage: UsageInfo = UsageInfo(),
    val billing: BillingProfile? = null,
    @SerializedName("platform_stats")
    val platformStats: PlatformStats = PlatformStats(),
    val plans: List<PricingPlanItem> = emptyList(),
    val error: String? = null
)
