package com.privilia.tradingbot.data

import com.privilia.tradingbot.model.BalanceResponse
import com.privilia.tradingbot.model.BotMarketsResponse
import com.privilia.tradingbot.model.CheckBitvavoResponse
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.model.StatusResponse
import com.privilia.tradingbot.model.TradesResponse

/**
 * Sammelt die 6 Daten-Antworten fürs Dashboard (Live-Kennzahlen, Guthaben,
 * Preise, Trade-Historie, Bot-Konfiguration, Bitvavo-Verbindungsstatus).
 */
data class DashboardBundle(
    val status: StatusResponse,
    val balance: BalanceResponse,
    val prices: PricesResponse,
    val trades: TradesResponse,
    val bots: BotMarketsResponse,
    val bitvavo: CheckBitvavoResponse
)
