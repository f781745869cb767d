package com.privilia.tradingbot.model

// --------------------
// Auth
// --------------------
data class LoginResponse(
    val success: Boolean = false,
    val username: String? = null,
    val message: String? = null,
    val error: String? = null
)
