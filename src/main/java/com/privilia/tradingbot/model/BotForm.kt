/*
 * Carries one bot's settings, defaulting to a grid strategy on BTC-EUR with real orders and auto
 * mode off and trailing sell on.
 */
package com.privilia.tradingbot.model

/**
 * Every numeric setting is a String, such as tradeAmountEur "25", so callers must parse it before
 * use; id stays null unless given.
 */
data class BotForm(
    val id: Int? = null,
    val market: String = "BTC-EUR",
    val strategy: String = "grid",
    val tradeAmountEur: String = "25",
    val enabled: Boolean = true,
    val useRealOrders: Boolean = false,
    val autoModeEnabled: Boolean = false,
    val takeProfitPercent: String = "2.0",
    val stopLossPercent: String = "1.5",
    val trailingSellEnabled: Boolean = true,
    val trailingSellStartPercent: String = "2.5",
    val trailingSellDropPercent: String = "1.0",
    val gridProfitTargetPercent: String = "1.6",
    val gridRebuyDropPercent: String = "1.1",
    val gridPartialSellPercent: String = "50",
    val gridFeeBufferPercent: String = "0.5",
    val gridEntryDipPercent: String = "0.7",
    val volumeLookbackCandles: String = "20",
    val volumeSpikeMultiplier: String = "1.9",
    val volumeMinPriceMovePercent: String = "0.4",
    val volumeMinQuoteVolumeEur: String = "8000",
    val volumeCooldownMinutes: String = "45"
)
