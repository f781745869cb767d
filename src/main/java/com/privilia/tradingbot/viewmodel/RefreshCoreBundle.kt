/*
 * Suspending refresh that reruns the core bundle load with no arguments.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshCoreBundle() {
    loadCoreBundle()
}
