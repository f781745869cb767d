/*
 * One onboarding checklist entry; complete is false unless the payload says otherwise.
 */
package com.privilia.tradingbot.model

data class OnboardingStep(
    val key: String = "",
    val label: String = "",
    val description: String = "",
    val complete: Boolean = false
)
