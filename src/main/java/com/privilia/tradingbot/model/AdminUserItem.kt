/*
 * Holds one user row for an admin listing, read from JSON by Gson. Each snake_case key maps to a
 * camelCase property through @SerializedName, and username maps under its own name. The row
 * combines plan, billing, bot and trade fields.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson can
 * use; keys missing from the JSON then keep these defaults, such as pricingPlan "basic" or
 * maxBotsLabel "-". maxBots stays nullable beside its text label. Counts start at 0, and
 * hasApiKeys is an Int, not a Boolean, so it reads a numeric value.
 */
data class AdminUserItem(
  val username: String = "",
  @SerializedName("created_at") val createdAt: String? = null,
  @SerializedName("pricing_plan") val pricingPlan: String = "basic",
  @SerializedName("plan_name") val planName: String = "Basic",
  @SerializedName("plan_price_label") val planPriceLabel: String = "-",
  @SerializedName("max_bots") val maxBots: Int? = null,
  @SerializedName("max_bots_label") val maxBotsLabel: String = "-",
  @SerializedName("is_admin") val isAdmin: Boolean = false,
  @SerializedName("is_owner") val isOwner: Boolean = false,
  @SerializedName("pricing_updated_at") val pricingUpdatedAt: String? = null,
  @SerializedName("billing_provider") val billingProvider: String? = null,
  @SerializedName("billing_subscription_id") val billingSubscriptionId: String? = null,
  @SerializedName("billing_plan_code") val billingPlanCode: String? = null,
  @SerializedName("billing_status") val billingStatus: String? = null,
  @SerializedName("billing_next_billing_time") val billingNextBillingTime: String? = null,
  @SerializedName("billing_last_event") val billingLastEvent: String? = null,
  @SerializedName("billing_updated_at") val billingUpdatedAt: String? = null,
  @SerializedName("has_api_keys") val hasApiKeys: Int = 0,
  @SerializedName("bot_count") val botCount: Int = 0,
  @SerializedName("active_bot_count") val activeBotCount: Int = 0,
  @SerializedName("real_bot_count") val realBotCount: Int = 0,
  @SerializedName("bot_error_count") val botErrorCount: Int = 0,
  @SerializedName("last_bot_activity_at") val lastBotActivityAt: String? = null,
  @SerializedName("allow_auto_mode") val allowAutoMode: Boolean = false,
  @SerializedName("advanced_stats") val advancedStats: Boolean = false,
  @SerializedName("trade_count") val tradeCount: Int = 0
)
