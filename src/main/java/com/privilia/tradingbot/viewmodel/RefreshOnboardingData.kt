/*
 * Suspending refresh that delegates straight to the onboarding data load.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshOnboardingData() {
    loadOnboardingData()
}
