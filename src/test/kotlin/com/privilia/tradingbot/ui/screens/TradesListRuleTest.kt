/*
 * Renders TradesScreen alone, with a MainViewModel built on a reflection proxy of ApiService that
 * answers each dashboard request with empty defaults and getTrades with 45 generated trades. The
 * test waits for the header's count, checks that the newest trade and the "Echtgeld" label are
 * present, then scrolls to the list's end to find the cut-off between the oldest card shown and
 * the first trade left out.
 */
package com.privilia.tradingbot.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import com.privilia.tradingbot.AppTestBase
import com.privilia.tradingbot.data.ApiService
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.model.BalanceResponse
import com.privilia.tradingbot.model.BotMarketsResponse
import com.privilia.tradingbot.model.CheckBitvavoResponse
import com.privilia.tradingbot.model.CheckLoginResponse
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.model.StatusResponse
import com.privilia.tradingbot.model.TradeItem
import com.privilia.tradingbot.model.TradesResponse
import com.privilia.tradingbot.viewmodel.MainViewModel
import java.lang.reflect.Proxy
import org.junit.Test
import org.robolectric.annotation.Config

/** TradesScreen with more trades than the stand-in holds (view model on a fake API): 40 cards, all counted, "Echtgeld". */
@Config(qualifiers = "w411dp-h4000dp")
class TradesListRuleTest : AppTestBase() {
    // 45 trades as the server sends them, oldest first; the newest (M44) is a real order.
    private val trades = (0 until 45).map { TradeItem("M$it-EUR", "buy", 1.0, 1.0, if (it == 44) "real" else "bot", "2026-01-01 10:%02d:00".format(it)) }

    /**
     * Each ApiService call is answered by method name. Any method not listed throws, so that
     * request fails in the view model rather than getting an answer.
     */
    private val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, _ ->
        when (m.name) {
            "checkLogin" -> CheckLoginResponse(loggedIn = true, username = "ana")
            "getStatus" -> StatusResponse()
            "getBalance" -> BalanceResponse()
            "getPrices" -> PricesResponse()
            "getTrades" -> TradesResponse(success = true, trades = trades)
            "getBotMarkets" -> BotMarketsResponse()
            "checkBitvavo" -> CheckBitvavoResponse()
            else -> throw IllegalStateException("not faked: ${m.name}")
        }
    } as ApiService

    @Test
    fun fortyNewestCardsUnderAHeaderCountingAll() {
        // Built directly on the proxy, so this view model is not the one MainActivity gets from
        // its ViewModelProvider.
        val vm = MainViewModel(TradingRepository(api))
        // The app's own content is replaced (the rule cannot set content on MainActivity).
        rule.runOnUiThread { rule.activity.setContent { TradesScreen(vm) } }
        // The header counts all 45 trades the server sent, not just the cards listed.
        waitForText("45 Einträge")
        rule.onNodeWithText("M44-EUR").assertExists()
        rule.onNodeWithText("Echtgeld").assertExists()
        // Scrolls the lazy list to index 40 so its far end is composed. The 4000dp-tall window
        // from @Config already keeps many cards on screen at once.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(40)
        // Newest first, 40 cards run from M44 down to M5 (44 - 5 + 1 = 40), so M5 is the last card
        // shown.
        rule.onNodeWithText("M5-EUR").assertExists()
        // M4 would be the 41st card, so it must not be shown.
        rule.onNodeWithText("M4-EUR").assertDoesNotExist()
    }
}
