/*
 * Carries two flags from a Bitvavo connection check, both defaulting to false.
 */
package com.privilia.tradingbot.model

data class CheckBitvavoResponse(
    val success: Boolean = false,
    val connected: Boolean = false
)
