/*
 * Success flag, one Snapshot that defaults to Snapshot(), and an optional error message.
 */
package com.privilia.tradingbot.model

data class MarketSnapshotResponse(
    val success: Boolean = false,
    val snapshot: Snapshot = Snapshot(),
    val error: String? = null
)
