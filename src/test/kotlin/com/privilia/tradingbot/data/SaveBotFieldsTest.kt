/*
 * Checks which fields TradingRepository.saveBot sends for each strategy, and whether it adds or
 * updates, without a network. A java.lang.reflect.Proxy stands in for ApiService: it records the
 * name of the invoked method and its first argument as the field map, and answers
 * SimpleResponse(success = true). Each test builds a BotForm, then compares the sent keys with the
 * generic set plus the strategy's own keys, and compares selected values with their normalised
 * text.
 */
package com.privilia.tradingbot.data

import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.model.SimpleResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** TradingRepository.saveBot: which fields each strategy sends, and add vs. update. */
class SaveBotFieldsTest {
    /**
     * The keys every strategy sends. The strategy-specific keys are added to this set in the
     * asserts.
     */
    private val generic = setOf(
        "market", "strategy", "trade_amount_eur", "enabled", "use_real_orders", "auto_mode_enabled",
        "take_profit_percent", "stop_loss_percent", "trailing_sell_enabled", "trailing_sell_start_percent",
        "trailing_sell_drop_percent",
    )

    /** Runs saveBot against a fake ApiService and returns the called method and its FieldMap. */
    @Suppress("UNCHECKED_CAST")
    private fun save(form: BotForm): Pair<String, Map<String, String>> {
        // Written inside the proxy handler. runBlocking has finished before it is read.
        var call: Pair<String, Map<String, String>>? = null
        // One handler answers every ApiService method, and each call overwrites the last record.
        // It expects the first argument to be the field map.
        val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
            call = m.name to (args[0] as Map<String, String>)
            SimpleResponse(success = true)
        } as ApiService
        runBlocking { TradingRepository(api).saveBot(form) }
        // Throws when saveBot called no API method.
        return call!!
    }

    @Test
    fun gridMirrorsProfitTargetFixesStopLossAndTrimsNumbers() {
        // Spaces and decimal commas are normalised: " 30,5 " becomes "30.5". Grid copies its
        // target of 1.8 into take_profit_percent and sends a stop loss of 5 in place of the given
        // 9. Booleans go out as "1" or "0".
        val (method, f) = save(BotForm(strategy = "grid", tradeAmountEur = " 30,5 ", gridProfitTargetPercent = " 1,8 ", stopLossPercent = "9", useRealOrders = true))
        assertEquals("addBotMarket", method)
        assertEquals(generic + setOf("grid_profit_target_percent", "grid_rebuy_drop_percent", "grid_partial_sell_percent", "grid_fee_buffer_percent", "grid_entry_dip_percent"), f.keys)
        assertEquals(listOf("30.5", "1.8", "1.8", "5", "1", "0"), listOf("trade_amount_eur", "grid_profit_target_percent", "take_profit_percent", "stop_loss_percent", "use_real_orders", "auto_mode_enabled").map { f[it] })
    }

    @Test
    fun volumeSendsItsFiveFieldsAndAnIdMeansUpdate() {
        // An id of 7 picks updateBotMarket. The untouched stop loss arrives as its form default of
        // 1.5.
        val (method, f) = save(BotForm(id = 7, strategy = "volume", takeProfitPercent = "3,5", volumeSpikeMultiplier = " 2,1"))
        assertEquals("updateBotMarket", method)
        assertEquals(generic + setOf("id", "volume_lookback_candles", "volume_spike_multiplier", "volume_min_price_move_percent", "volume_min_quote_volume_eur", "volume_cooldown_minutes"), f.keys)
        assertEquals(listOf("7", "3.5", "2.1", "1.5"), listOf("id", "take_profit_percent", "volume_spike_multiplier", "stop_loss_percent").map { f[it] })
    }

    @Test
    fun otherStrategyNamesSendOnlyTheGenericFields() {
        // The strategy match is exact: "Grid" and "" fall back to the generic fields, just like
        // "swing".
        for (strategy in listOf("swing", "", "Grid")) {
            val (method, f) = save(BotForm(strategy = strategy, stopLossPercent = "2,25", enabled = false))
            assertEquals("addBotMarket", method)
            assertEquals(generic, f.keys)
            assertEquals(listOf("2.25", "0"), listOf("stop_loss_percent", "enabled").map { f[it] })
        }
    }
}
