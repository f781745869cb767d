package com.privilia.tradingbot.ui.screens

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.privilia.tradingbot.AppTestBase
import com.privilia.tradingbot.TestBackend
import com.privilia.tradingbot.ui.components.formatEuro
import com.privilia.tradingbot.viewmodel.MainViewModel
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Dashboard job from the app's start, against the backend stand-in. */
class DashboardTest : AppTestBase() {
    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /** Scrolls the Dashboard's list to the first node matching [matcher], retrying until it has loaded. */
    private fun scrollTo(matcher: SemanticsMatcher) {
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess }
    }

    /** Waits until [value] is shown in euros; read anew each time, as every refresh moves the prices a little. */
    private fun waitForShown(value: () -> Double) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(formatEuro(value())).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun demoUserSeesAccountMarketsAndBalancesAndSwitchesTheChartMarket() {
        login(TestBackend.DEMO, TestBackend.DEMO_PASSWORD)
        waitForText("Welcome, demo.")
        waitForText("BASIC")
        waitForText("LIVE BITVAVO")
        // Wallet total: 1250.50 EUR plus BTC, ETH and SOL priced through snapshots (seed prices move at most 5 %).
        // waitForIdle runs the main looper, where the view model's state is set; the total needs nine requests in a row.
        rule.waitUntil(30_000) { rule.waitForIdle(); vm.walletTotal.value > 3500.0 }
        assertTrue(vm.walletTotal.value < 3950.0)
        waitForShown { vm.walletTotal.value }

        // Chart menu: BTC-EUR is the first market; ETH-EUR moves chart and live price to that market.
        rule.waitUntil(15_000) { rule.waitForIdle(); vm.chartPoints.value.size >= 2 }
        scrollTo(hasText("BTC-EUR") and hasClickAction())
        rule.onNode(hasText("BTC-EUR") and hasClickAction()).performClick()
        rule.onNode(hasText("ETH-EUR") and hasClickAction()).performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); vm.chartLivePrice.value in 2900.0..3300.0 }
        rule.onNode(hasText("ETH-EUR") and hasClickAction()).assertExists()
        waitForShown { vm.chartLivePrice.value }
        assertTrue(vm.chartPoints.value.last() in 2900f..3300f)

        // Market performance from the trades: LINK-EUR was bought and sold once for 28 EUR.
        scrollTo(hasText("2 trades"))
        waitForText("28,00 €")

        // Balances with EUR values, then the toggle hides them.
        scrollTo(hasText("Value 1.250,50 €"))
        rule.onNodeWithText("0.0125").assertExists()
        rule.onNodeWithText("Visible").performClick()
        waitForText("Hidden")
        rule.onAllNodesWithText("Value ", substring = true).assertCountEquals(0)
        waitForText("****")

        // Market prices with their change.
        scrollTo(hasText("Change ", substring = true))
    }

    @Test
    fun userWithoutKeysSeesNoBalancesLoaded() {
        val (name, password) = newUser("dash")
        login(name, password)
        waitForText("Welcome, $name.")
        scrollTo(hasText("No balances loaded"))
        rule.onAllNodesWithText("LIVE BITVAVO").assertCountEquals(0)
    }
}
