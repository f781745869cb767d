package com.privilia.tradingbot.model

// ── Balance ────────────────────────────────────────────────────────────────────
data class BalanceResponse(
    val success: Boolean = false,
    val data: List<BalanceItem> = emptyList(),
    val error: String? = null
)
