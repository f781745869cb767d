package com.privilia.tradingbot.viewmodel

import androidx.lifecycle.viewModelScope
import com.privilia.tradingbot.data.ApiService
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.idleUntil
import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.model.BalanceResponse
import com.privilia.tradingbot.model.BotMarketsResponse
import com.privilia.tradingbot.model.CheckBitvavoResponse
import com.privilia.tradingbot.model.CheckLoginResponse
import com.privilia.tradingbot.model.MarketSnapshotResponse
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.model.Snapshot
import com.privilia.tradingbot.model.StatusResponse
import com.privilia.tradingbot.model.TradesResponse
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainViewModel's dashboard state: the balances it keeps and the chart's point window. */
@RunWith(RobolectricTestRunner::class)
class DashboardStateTest {
    /** Every BTC-EUR snapshot is one euro dearer than the last, so each chart point tells its request. */
    private val btcPrice = AtomicInteger(100)

    /** Holds the status request, and so the whole dashboard bundle, until it opens. */
    @Volatile private var statusGate = CountDownLatch(0)

    private val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
        when (m.name) {
            "checkLogin" -> CheckLoginResponse(loggedIn = true, username = "ana")
            "getStatus" -> StatusResponse().also { statusGate.await() }
            "getBalance" -> BalanceResponse(
                success = true,
                data = listOf(BalanceItem("EUR", "50"), BalanceItem("BTC", "0"), BalanceItem("ETH", "abc"), BalanceItem("SOL", "0.5")),
            )
            "getPrices" -> PricesResponse(success = true)
            "getTrades" -> TradesResponse(success = true)
            "getBotMarkets" -> BotMarketsResponse(success = true)
            "checkBitvavo" -> CheckBitvavoResponse(success = true, connected = true)
            "getMarketSnapshot" -> MarketSnapshotResponse(
                success = true,
                snapshot = Snapshot(price = if (args[0] == "SOL-EUR") "10" else "${btcPrice.getAndIncrement()}"),
            )
            // Markets, performance, pricing, onboarding and forum fail; their loaders keep the defaults.
            else -> throw IllegalStateException("not faked: ${m.name}")
        }
    } as ApiService


    @Test
    fun zeroAndUnparsableBalancesAreDroppedAndTheChartKeepsTheLast40Points() {
        val vm = MainViewModel(TradingRepository(api))
        idleUntil { vm.walletTotal.value > 0.0 }
        assertEquals(listOf("EUR", "SOL"), vm.balance.value.map { it.symbol })
        assertEquals(55.0, vm.walletTotal.value, 1e-9)

        // Let the refreshes started by the login check land, then add 45 points one at a time.
        idleUntil { vm.chartPoints.value.size == btcPrice.get() - 100 }
        val first = btcPrice.get()
        repeat(45) { i ->
            vm.refreshChart()
            idleUntil { vm.chartLivePrice.value == (first + i).toDouble() }
        }
        assertEquals((first + 5 until first + 45).map { it.toFloat() }, vm.chartPoints.value)
    }

    @Test
    fun logoutDropsTheAnswersOfARefreshStillRunning() {
        statusGate = CountDownLatch(1)
        val vm = MainViewModel(TradingRepository(api))
        idleUntil { vm.isLoggedIn.value }
        vm.logout()
        idleUntil { !vm.isLoggedIn.value }
        statusGate.countDown()
        idleUntil { !vm.viewModelScope.coroutineContext.job.busy() }
        assertEquals(emptyList<BalanceItem>(), vm.balance.value)
        assertEquals(null, vm.error.value)
    }

    /** Whether a coroutine launched under this job has yet to complete (plain parent jobs aside). */
    private fun Job.busy(): Boolean = children.any { (it !is CompletableJob && !it.isCompleted) || it.busy() }
}
