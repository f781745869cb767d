/*
 * Suspending refresh that reruns the pricing data load on MainViewModel.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshPricingData() {
    loadPricingData()
}
