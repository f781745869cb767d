/*
 * Suspending refresh that reruns the performance data load on MainViewModel.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshPerformanceData() {
    loadPerformanceData()
}
