/*
 * Carries a success flag with an optional message or error text.
 */
package com.privilia.tradingbot.model

data class SimpleResponse(
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
