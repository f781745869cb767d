/*
 * One suggested onboarding step with its key, label, description, target section and button text;
 * Gson maps the snake_case JSON names.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class OnboardingNextAction(
    val key: String = "",
    val label: String = "",
    val description: String = "",
    @SerializedName("target_section") val targetSection: String = "",
    @SerializedName("button_label") val buttonLabel: String = ""
)
