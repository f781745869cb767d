/*
 * Wraps profit history points with a success flag and optional error.
 */
package com.privilia.tradingbot.model

data class PerformanceHistoryResponse(val success: Boolean=false, val history: List<ProfitHistoryPoint> = emptyList(), val error: String?=null)
