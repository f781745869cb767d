/*
 * Suspending refresh that reruns the view model's admin data load unchanged.
 */
package com.privilia.tradingbot.viewmodel

internal suspend fun MainViewModel.refreshAdminData() {
    loadAdminData()
}
