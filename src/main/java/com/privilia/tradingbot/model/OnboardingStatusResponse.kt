/*
 * Holds onboarding status decoded by Gson, with snake_case keys mapped through SerializedName.
 * Every field has a default, so Kotlin emits a no-argument constructor and keys missing from the
 * payload keep these defaults.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Counts and progressPercent come as their own fields and are not computed from steps here; nested
 * objects stay null when absent.
 */
data class OnboardingStatusResponse(
    val success: Boolean = false,
    val username: String = "",
    @SerializedName("current_access") val currentAccess: CurrentAccess? = null,
    @SerializedName("has_api_keys") val hasApiKeys: Boolean = false,
    @SerializedName("bot_count") val botCount: Int = 0,
    @SerializedName("active_bot_count") val activeBotCount: Int = 0,
    @SerializedName("real_bot_count") val realBotCount: Int = 0,
    @SerializedName("progress_percent") val progressPercent: Int = 0,
    @SerializedName("completed_steps") val completedSteps: Int = 0,
    @SerializedName("total_steps") val totalSteps: Int = 0,
    val steps: List<OnboardingStep> = emptyList(),
    @SerializedName("next_action") val nextAction: OnboardingNextAction? = null,
    @SerializedName("latest_bot") val latestBot: LatestBotOverview? = null,
    val title: String = "",
    val message: String = "",
    val details: List<String> = emptyList(),
    val error: String? = null
)
