/*
 * Carries a registration outcome: a success flag plus optional username, message and error.
 */
package com.privilia.tradingbot.model

data class RegisterResponse(
    val success: Boolean = false,
    val username: String? = null,
    val message: String? = null,
    val error: String? = null
)
