/*
 * Pairs a market name with its profit, zero and empty by default.
 */
package com.privilia.tradingbot.model

data class PerformanceCoin(val market: String = "", val profit: Double = 0.0)
