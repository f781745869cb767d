/*
 * Composes the main dashboard from a MainViewModel. It collects the view model's state flows,
 * derives a few counts and a list of chart markets, then lays out a LazyColumn of cards: a
 * greeting, metric tiles, an optional onboarding notice, a market price chart, a profit trend
 * chart, market performance, balances and market prices. The user changes the chart market from a
 * dropdown by calling vm.setChartMarket, and the new selection flows back in through
 * selectedChartMarket. Only the dropdown's open flag and the balance hide toggle are local UI
 * state; everything else is read from the view model on each recomposition.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ShowChart
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.privilia.tradingbot.ui.components.MetricTile
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appBackground
import com.privilia.tradingbot.ui.components.appMuted
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appWarning
import com.privilia.tradingbot.ui.components.formatEuro
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
fun DashboardScreen(vm: MainViewModel, modifier: Modifier = Modifier) {
    // Each flow is collected with collectAsStateWithLifecycle, so updates arrive only while the
    // lifecycle is at least STARTED, and every emission recomposes the screen.
    val username by vm.username.collectAsStateWithLifecycle()
    val planName by vm.planName.collectAsStateWithLifecycle()
    val balance by vm.balance.collectAsStateWithLifecycle()
    val walletTotal by vm.walletTotal.collectAsStateWithLifecycle()
    val totalProfit by vm.totalProfit.collectAsStateWithLifecycle()
    val chartPoints by vm.chartPoints.collectAsStateWithLifecycle()
    val selectedChartMarket by vm.selectedChartMarket.collectAsStateWithLifecycle()
    val chartLivePrice by vm.chartLivePrice.collectAsStateWithLifecycle()
    val performance by vm.performance.collectAsStateWithLifecycle()
    val marketPerformance by vm.marketPerformance.collectAsStateWithLifecycle()
    val profitHistory by vm.profitHistory.collectAsStateWithLifecycle()
    val bots by vm.bots.collectAsStateWithLifecycle()
    val markets by vm.markets.collectAsStateWithLifecycle()
    val onboarding by vm.onboarding.collectAsStateWithLifecycle()
    val prices by vm.prices.collectAsStateWithLifecycle()
    val bitvavoConnected by vm.bitvavoConnected.collectAsStateWithLifecycle()
    var chartMenuExpanded by remember { mutableStateOf(false) }
    // Counts bots whose enabled flag is true; for example, three bots with two enabled gives 2.
    val enabledBots = bots.count { it.enabled }
    // The comparison is exact and case-sensitive, so only the symbol "EUR" is excluded; a balance
    // list of EUR, BTC and ETH gives 2.
    val nonEurBalances = balance.count { it.symbol != "EUR" }
    // Uses the last profitHistory point, converted to Double, and falls back to totalProfit when
    // the history is empty; for example, [1.5f, 4.0f] gives 4.0.
    val mtdProfit = profitHistory.lastOrNull()?.toDouble() ?: totalProfit
    // Recomputed only when markets, bots or the selection change. Merges configured markets, bot
    // markets and a non-blank selection, then uppercases, removes duplicates and sorts them. For
    // example, markets ["btc-eur"], bots ["BTC-EUR", "eth-eur"] and a blank selection give
    // ["BTC-EUR", "ETH-EUR"]. The fixed fallback list is applied after sorting, so it keeps its
    // written order.
    val marketOptions = remember(markets, bots, selectedChartMarket) {
        (markets.map { it.market } + bots.map { it.market } + listOfNotNull(selectedChartMarket.takeIf { it.isNotBlank() }))
            .map { it.uppercase() }
            .distinct()
            .sorted()
            .ifEmpty { listOf("BTC-EUR", "ETH-EUR", "XRP-EUR", "LINK-EUR", "SOL-EUR", "PEPE-EUR") }
    }

    // Restarts whenever the options list changes by equality. Membership is an exact string match,
    // so a blank selection, or one not in uppercase, is replaced by the first option; with the
    // fallback list that is "BTC-EUR".
    LaunchedEffect(marketOptions) {
        if (marketOptions.isNotEmpty() && selectedChartMarket !in marketOptions) {
            vm.setChartMarket(marketOptions.first())
        }
    }

    // Each top-level item below is one card or row, padded 16dp from the edges and spaced 16dp
    // apart.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // ifBlank also treats a whitespace-only username as missing, so the greeting falls
                // back to "Trader".
                SectionCard(
                    eyebrow = "Dashboard",
                    title = "Welcome, ${username.ifBlank { "Trader" }}.",
                    subtitle = ""
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The click handler is empty, so this chip only displays the plan name, or
                        // the fallback text, in uppercase.
                        AssistChip(
                            onClick = {},
                            label = { Text(planName.ifBlank { "No active package" }.uppercase()) },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = appAccent.copy(alpha = 0.14f),
                                labelColor = appAccent
                            )
                        )
                        // The second chip is emitted only while bitvavoConnected is true;
                        // otherwise the row holds just the plan chip.
                        if (bitvavoConnected) {
                            AssistChip(
                                onClick = {},
                                label = { Text("LIVE BITVAVO") },
                                colors = AssistChipDefaults.assistChipColors(
                                    containerColor = appPositive.copy(alpha = 0.14f),
                                    labelColor = appPositive
                                )
                            )
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Adds non-EUR balances to enabled bots; for example, two crypto balances and
                    // one enabled bot show 3.
                    MetricTile(title = "Active markets", value = "${nonEurBalances + enabledBots}", tone = appAccent, modifier = Modifier.weight(1f))
                    // Every loaded balance counts, EUR only when the account holds it; none shows 0.
                    MetricTile(title = "Free balances", value = "${balance.size}", tone = appPositive, modifier = Modifier.weight(1f))
                }
            }
        }
        item {
            // Four tiles share the row equally through weight(1f); the profit and wallet values
            // are formatted with formatEuro.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MetricTile(title = "Free balances", value = "${balance.size}", tone = appPositive, modifier = Modifier.weight(1f))
                MetricTile(title = "Active bots", value = "$enabledBots", tone = MaterialTheme.colorScheme.primary, modifier = Modifier.weight(1f))
                MetricTile(title = "Profit", value = formatEuro(totalProfit), tone = appWarning, modifier = Modifier.weight(1f))
                MetricTile(title = "Wallet", value = formatEuro(walletTotal), tone = appAccent, modifier = Modifier.weight(1f))
            }
        }
        // The whole onboarding card is skipped unless onboarding.success is true; blank title and
        // message fall back to fixed text.
        if (onboarding.success) {
            item {
                SectionCard(
                    title = onboarding.title.ifBlank { "Free plan limit reached" },
                    subtitle = onboarding.message.ifBlank { "Upgrade to go live." },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Each detail string becomes one bulleted line; an empty list leaves the card
                    // with only its title and subtitle.
                    onboarding.details.forEach {
                        Text("• $it", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
                    }
                }
            }
        }
        item {
            SectionCard(title = "Market chart", subtitle = "Live Bitvavo pricing for the selected market", modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Box {
                        // The button shows the current selection and only opens the menu; the menu
                        // is anchored to it because both sit in the same Box.
                        AppSecondaryButton(text = selectedChartMarket, onClick = { chartMenuExpanded = true })
                        DropdownMenu(expanded = chartMenuExpanded, onDismissRequest = { chartMenuExpanded = false }) {
                            // Picking an item closes the menu first and then calls
                            // vm.setChartMarket, so the menu does not stay open while the new
                            // market loads.
                            marketOptions.forEach { market ->
                                DropdownMenuItem(text = { Text(market) }, onClick = {
                                    chartMenuExpanded = false
                                    vm.setChartMarket(market)
                                })
                            }
                        }
                    }
                    // Shows chartLivePrice formatted with formatEuro, next to the market selector.
                    Text(text = formatEuro(chartLivePrice), style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), color = appAccent)
                }
                // The "12h ago" and "Live" labels are fixed text and do not depend on the contents
                // of chartPoints.
                LineChartCard(
                    points = chartPoints,
                    modifier = Modifier.fillMaxWidth().height(180.dp),
                    color = appPositive,
                    labelLeading = "12h ago",
                    labelTrailing = "Live"
                )
            }
        }
        item {
            SectionCard(title = "Profit trend", subtitle = "From your bot and market profit history", modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    // The click handler is empty, so the button only acts as a period label.
                    AppSecondaryButton(text = "Month to date", onClick = {})
                    Text(text = formatEuro(mtdProfit), style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), color = appWarning)
                }
                // A history with fewer than two points is replaced by a flat [0f, 0f] line. For
                // example, [5f] draws a flat zero line while the headline above still shows 5.
                LineChartCard(
                    points = profitHistory.takeIf { it.size >= 2 } ?: listOf(0f, 0f),
                    modifier = Modifier.fillMaxWidth().height(180.dp),
                    color = appWarning,
                    labelLeading = "Day 1",
                    labelTrailing = "Day 30"
                )
            }
        }
        item {
            SectionCard(title = "Market performance", subtitle = "From your configured markets and bot activity", modifier = Modifier.fillMaxWidth()) {
                // Rows come from marketPerformance, or from performance.topMarkets only when it is
                // empty, capped at six.
                val performanceRows = marketPerformance.ifEmpty { performance.topMarkets }.take(6)
                // The trade count in each subtitle is buys plus sells for that market.
                performanceRows.forEachIndexed { index, item ->
                    ListRow(
                        title = item.market,
                        subtitle = "${item.buys + item.sells} trades",
                        value = formatEuro(item.realizedProfit),
                        subtitleTint = appAccent,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A spacer is added only between rows, never after the last one.
                    if (index != performanceRows.lastIndex) Spacer(Modifier.height(8.dp))
                }
            }
        }
        item {
            // The toggle uses plain remember inside a lazy item, starts as visible and is not kept
            // in the view model, so it can return to visible once the item leaves composition.
            var areBalancesHidden by remember { mutableStateOf(false) }
            SectionCard(title = "Balance", subtitle = "N/A", modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = "Hide all balances", style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
                    // The pill is filled with the accent color while balances are hidden and with
                    // the background color while they are visible.
                    Surface(
                        shape = CircleShape,
                        color = if (areBalancesHidden) appAccent else appBackground
                    ) {
                        // clickable comes before padding, so the padded area around the label also
                        // responds to taps.
                        Text(
                            text = if (areBalancesHidden) "Hidden" else "Visible",
                            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                            color = if (areBalancesHidden) Color.White else appAccent,
                            modifier = Modifier.clickable { areBalancesHidden = !areBalancesHidden }.padding(horizontal = 12.dp, vertical = 8.dp)
                        )
                    }
                }
                // The empty state replaces the list entirely; the hide toggle above it is still
                // shown.
                if (balance.isEmpty()) {
                    EmptyState(title = "No balances loaded", subtitle = "Live Bitvavo balances will appear here after data loads.")
                } else {
                    // Only the first eight balances are listed. When hidden, the value and
                    // quantity are masked, and EUR keeps a positive tint to set it apart.
                    balance.take(8).forEachIndexed { index, item ->
                        ListRow(
                            title = item.symbol,
                            subtitle = if (areBalancesHidden) "Balance hidden" else "Value ${formatEuro(item.valueEur)}",
                            value = if (areBalancesHidden) "****" else formatQuantity(item.available),
                            subtitleTint = if (item.symbol == "EUR") appPositive else appMuted,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // With 12 balances, take(8).lastIndex is 7, so no spacer follows the
                        // eighth row.
                        if (index != balance.take(8).lastIndex) Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
        item {
            SectionCard(title = "Markets", subtitle = "Live Bitvavo market prices", modifier = Modifier.fillMaxWidth()) {
                // Reads the price list from prices.prices, the latest prices state collected
                // above.
                val priceItems = prices.prices
                if (priceItems.isEmpty()) {
                    EmptyState(title = "No market prices loaded", subtitle = "Live market data will appear after the dashboard refresh completes.")
                } else {
                    // The tint depends only on a leading "-" in the changePercent text, so "0" or
                    // an unsigned value shows as positive. The badge is added when the market name
                    // contains "EUR" in any case.
                    priceItems.take(8).forEachIndexed { index, item ->
                        ListRow(
                            title = item.market,
                            subtitle = "Change ${item.changePercent}",
                            value = formatEuro(item.price),
                            subtitleTint = if (item.changePercent.startsWith("-")) appNegative else appPositive,
                            badge = if (item.market.contains("EUR", ignoreCase = true)) LabelIcon(Icons.Rounded.ShowChart, "EUR market") else null,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // As in the balances list, spacers appear only between the first eight
                        // rows.
                        if (index != priceItems.take(8).lastIndex) Spacer(Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}
