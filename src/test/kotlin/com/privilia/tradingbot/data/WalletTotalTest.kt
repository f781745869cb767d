/*
 * Checks that loadWalletTotal takes a EUR balance at face value and prices every other non-zero
 * balance through its "<SYMBOL>-EUR" snapshot. A proxied ApiService answers with a usable price,
 * an unsuccessful reply, an unparsable price and a thrown exception, and only the usable price
 * adds to the total.
 */
package com.privilia.tradingbot.data

import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.model.MarketSnapshotResponse
import com.privilia.tradingbot.model.Snapshot
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** TradingRepository.loadWalletTotal: EUR at face value, coins through "<SYMBOL>-EUR" snapshots. */
class WalletTotalTest {
    @Test
    fun coinsArePricedThroughEurSnapshotsAndFailedLookupsAreLeftOut() {
        val asked = mutableListOf<String>()
        // Logs every call as method name plus market, so both the order of the calls and the
        // uppercasing can be asserted.
        val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
            val market = args[0] as String
            asked += "${m.name} $market"
            when (market) {
                "BTC-EUR" -> MarketSnapshotResponse(success = true, snapshot = Snapshot(market, "30000"))
                "ETH-EUR" -> MarketSnapshotResponse(success = false, snapshot = Snapshot(market, "2000"))
                "SOL-EUR" -> MarketSnapshotResponse(success = true, snapshot = Snapshot(market, "n/a"))
                else -> throw IllegalStateException("lookup failed")
            }
        } as ApiService
        // The lowercase "btc" must still be looked up as "BTC-EUR".
        val balances = listOf(
            BalanceItem("EUR", "50"), BalanceItem("btc", "2"), BalanceItem("ETH", "1"),
            BalanceItem("SOL", "3"), BalanceItem("XRP", "10"), BalanceItem("LINK", "0"),
        )
        // 50 EUR + 2 BTC at 30000; ETH (unsuccessful), SOL (unparsable price) and XRP (thrown) are left out.
        assertEquals(60050.0, runBlocking { TradingRepository(api).loadWalletTotal(balances) }, 1e-9)
        // EUR and the zero LINK balance need no lookup.
        assertEquals(listOf("BTC-EUR", "ETH-EUR", "SOL-EUR", "XRP-EUR").map { "getMarketSnapshot $it" }, asked)
    }
}
