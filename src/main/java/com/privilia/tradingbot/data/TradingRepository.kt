/*
 * Wraps each ApiService call in a suspend function that runs on Dispatchers.IO and returns the
 * parsed response directly. Exceptions reach the caller in every method except one: the wallet
 * total swallows failures of individual price requests. A few methods build string maps before
 * sending. Bot saves choose their fields by strategy and pick update or add by whether the form
 * has an id. Logout clears the cookie jar held by ApiClient, and the repository keeps no state of
 * its own.
 */
package com.privilia.tradingbot.data

import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.model.CheckLoginResponse
import com.privilia.tradingbot.model.ForumCreateResponse
import com.privilia.tradingbot.model.ForumPostsResponse
import com.privilia.tradingbot.model.LoginResponse
import com.privilia.tradingbot.model.MarketPerformanceResponse
import com.privilia.tradingbot.model.MarketSnapshotResponse
import com.privilia.tradingbot.model.MarketsResponse
import com.privilia.tradingbot.model.OnboardingStatusResponse
import com.privilia.tradingbot.model.PerformanceHistoryResponse
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.model.PricingOverviewResponse
import com.privilia.tradingbot.model.RegisterResponse
import com.privilia.tradingbot.model.SimpleResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/**
 * The ApiService is a constructor parameter, so another implementation can be passed in; by
 * default it is ApiClient.service.
 */
class TradingRepository(
    private val api: ApiService = ApiClient.service
) {
    suspend fun login(username: String, password: String): LoginResponse = withContext(Dispatchers.IO) {
        api.login(username, password)
    }

    suspend fun register(username: String, password: String): RegisterResponse = withContext(Dispatchers.IO) {
        api.register(username, password)
    }

    suspend fun checkLogin(): CheckLoginResponse = withContext(Dispatchers.IO) {
        api.checkLogin()
    }

    /**
     * Returns the raw ResponseBody; an exception from api.logout still propagates to the caller
     * after the finally block has cleared the cookies.
     */
    suspend fun logout(): ResponseBody = withContext(Dispatchers.IO) {
        // The server logout call still carries the session cookie; the cookies are cleared after it,
        // so the local session is gone even if that call throws.
        try {
            api.logout()
        } finally {
            ApiClient.cookieJar.clear()
        }
    }

    /**
     * The six requests run one after another in argument order, not in parallel; if any of them
     * throws, the whole call fails and no partial DashboardBundle is returned.
     */
    suspend fun loadDashboardBundle(): DashboardBundle = withContext(Dispatchers.IO) {
        DashboardBundle(
            api.getStatus(),
            api.getBalance(),
            api.getPrices(),
            api.getTrades(),
            api.getBotMarkets(),
            api.checkBitvavo()
        )
    }

    suspend fun loadPerformance(): PerformanceResponse = withContext(Dispatchers.IO) {
        api.getPerformance()
    }

    suspend fun loadMarketPerformance(): MarketPerformanceResponse = withContext(Dispatchers.IO) {
        api.getMarketPerformance()
    }

    suspend fun loadPerformanceHistory(): PerformanceHistoryResponse = withContext(Dispatchers.IO) {
        api.getPerformanceHistory()
    }

    suspend fun loadPricing(): PricingOverviewResponse = withContext(Dispatchers.IO) {
        api.getPricing()
    }

    suspend fun loadOnboarding(): OnboardingStatusResponse = withContext(Dispatchers.IO) {
        api.getOnboardingStatus()
    }

    suspend fun loadAdminOverview(): AdminOverviewResponse = withContext(Dispatchers.IO) {
        api.getAdminOverview()
    }

    /**
     * Passes a fixed 60 as the first argument whatever the category, and the category defaults to
     * "all".
     */
    suspend fun loadForumPosts(category: String = "all"): ForumPostsResponse = withContext(Dispatchers.IO) {
        api.getForumPosts(60, category)
    }

    suspend fun createForumPost(title: String, body: String, category: String, visibility: String): ForumCreateResponse = withContext(Dispatchers.IO) {
        api.createForumPost(title, body, category, visibility)
    }

    suspend fun loadMarkets(): MarketsResponse = withContext(Dispatchers.IO) {
        api.getMarkets()
    }

    suspend fun loadSnapshot(market: String): MarketSnapshotResponse = withContext(Dispatchers.IO) {
        api.getMarketSnapshot(market)
    }

    /**
     * Sums the EUR value of the balances by counting EUR amounts as they are and pricing every
     * other symbol through its own snapshot request, one at a time. For example, "0.5" BTC at
     * price "40000" plus "10" EUR gives 20010.0.
     */
    suspend fun loadWalletTotal(balanceItems: List<BalanceItem>): Double = withContext(Dispatchers.IO) {
        var total = 0.0
        balanceItems.forEach { item ->
            val amount = item.available.toDoubleOrNull() ?: 0.0
            if (amount <= 0.0) return@forEach
            // The match ignores case, so a symbol of "eur" is also added directly.
            if (item.symbol.equals("EUR", true)) {
                total += amount
            } else {
                // The symbol is uppercased, so "btc" becomes the market "BTC-EUR".
                val market = "${item.symbol.uppercase()}-EUR"
                // A failed request becomes null instead of aborting the sum, so one unreachable
                // market only drops that asset.
                val response = runCatching { api.getMarketSnapshot(market) }.getOrNull()
                val price = response
                    ?.snapshot
                    ?.price
                    ?.toDoubleOrNull()
                // An asset adds nothing if its response is unsuccessful or its price is missing or
                // non-numeric, so the result can understate the wallet instead of failing.
                if (response != null && response.success && price != null) total += amount * price
            }
        }
        // An empty list, or one with no priced amounts, gives 0.0.
        total
    }

    suspend fun toggleBot(id: Int, enabled: Boolean): SimpleResponse = withContext(Dispatchers.IO) {
        // The boolean is sent as the string "1" or "0".
        api.toggleBot(id, if (enabled) "1" else "0")
    }

    suspend fun deleteBot(id: Int): SimpleResponse = withContext(Dispatchers.IO) {
        api.deleteBot(id)
    }

    suspend fun saveBitvavo(apiKey: String, apiSecret: String): SimpleResponse = withContext(Dispatchers.IO) {
        api.saveBitvavo(apiKey, apiSecret)
    }

    suspend fun updateUserAccess(username: String, pricingPlan: String, isAdmin: Boolean): SimpleResponse = withContext(Dispatchers.IO) {
        // Each access setting is sent under both a snake_case and a camelCase key with identical
        // values, so the paired keys always agree.
        val values = mapOf(
            "username" to username,
            "pricing_plan" to pricingPlan,
            "is_admin" to if (isAdmin) "1" else "0",
            "pricingPlan" to pricingPlan,
            "isAdmin" to if (isAdmin) "1" else "0"
        )
        api.updateUserAccess(values)
    }

    suspend fun deleteUser(username: String): SimpleResponse = withContext(Dispatchers.IO) {
        api.deleteUser(username)
    }

    suspend fun saveBot(form: BotForm): SimpleResponse = withContext(Dispatchers.IO) {
        // The map is mutable so that the strategy branches and the id step can add keys, and every
        // numeric field passes through normalizeNumeric first.
        val values = mutableMapOf(
            "market" to form.market,
            "strategy" to form.strategy,
            "trade_amount_eur" to normalizeNumeric(form.tradeAmountEur),
            "enabled" to if (form.enabled) "1" else "0",
            "use_real_orders" to if (form.useRealOrders) "1" else "0",
            "auto_mode_enabled" to if (form.autoModeEnabled) "1" else "0"
        )

        // Strategy names are compared exactly and with case; any value other than "grid" or
        // "volume" falls to the last branch, which sends only the take-profit, stop-loss and
        // trailing-sell fields.
        if (form.strategy == "grid") {
            values["grid_profit_target_percent"] = normalizeNumeric(form.gridProfitTargetPercent)
            values["grid_rebuy_drop_percent"] = normalizeNumeric(form.gridRebuyDropPercent)
            values["grid_partial_sell_percent"] = normalizeNumeric(form.gridPartialSellPercent)
            values["grid_fee_buffer_percent"] = normalizeNumeric(form.gridFeeBufferPercent)
            values["grid_entry_dip_percent"] = normalizeNumeric(form.gridEntryDipPercent)

            // Grid bots also send the generic take-profit/stop-loss fields, with a fixed stop loss.
            // For grid bots the take-profit value mirrors the grid profit target, so both fields
            // always carry the same value.
            values["take_profit_percent"] = normalizeNumeric(form.gridProfitTargetPercent)
            values["stop_loss_percent"] = "5"
            values["trailing_sell_enabled"] = if (form.trailingSellEnabled) "1" else "0"
            values["trailing_sell_start_percent"] = normalizeNumeric(form.trailingSellStartPercent)
            values["trailing_sell_drop_percent"] = normalizeNumeric(form.trailingSellDropPercent)
        } else if (form.strategy == "volume") {
            values["take_profit_percent"] = normalizeNumeric(form.takeProfitPercent)
            values["stop_loss_percent"] = normalizeNumeric(form.stopLossPercent)
            values["trailing_sell_enabled"] = if (form.trailingSellEnabled) "1" else "0"
            values["trailing_sell_start_percent"] = normalizeNumeric(form.trailingSellStartPercent)
            values["trailing_sell_drop_percent"] = normalizeNumeric(form.trailingSellDropPercent)
            values["volume_lookback_candles"] = normalizeNumeric(form.volumeLookbackCandles)
            values["volume_spike_multiplier"] = normalizeNumeric(form.volumeSpikeMultiplier)
            values["volume_min_price_move_percent"] = normalizeNumeric(form.volumeMinPriceMovePercent)
            values["volume_min_quote_volume_eur"] = normalizeNumeric(form.volumeMinQuoteVolumeEur)
            values["volume_cooldown_minutes"] = normalizeNumeric(form.volumeCooldownMinutes)
        } else {
            values["take_profit_percent"] = normalizeNumeric(form.takeProfitPercent)
            values["stop_loss_percent"] = normalizeNumeric(form.stopLossPercent)
            values["trailing_sell_enabled"] = if (form.trailingSellEnabled) "1" else "0"
            values["trailing_sell_start_percent"] = normalizeNumeric(form.trailingSellStartPercent)
            values["trailing_sell_drop_percent"] = normalizeNumeric(form.trailingSellDropPercent)
        }

        // The id key is added only when the form has an id, and the map then goes to
        // updateBotMarket; a null id sends the map without an id to addBotMarket.
        form.id?.let {
            values["id"] = it.toString()
            api.updateBotMarket(values)
        } ?: api.addBotMarket(values)
    }

    /**
     * Trims the text and replaces commas with dots, so " 2,5 " becomes "2.5"; the result is not
     * checked, so empty or non-numeric text is sent as it is.
     */
    private fun normalizeNumeric(value: String): String = value.trim().replace(",", ".")
}
