/*
 * Renders a scrolling list of recent trades beneath a summary card showing realized profit and
 * buy/sell counts. It reads two view-model state flows, trades and performance, with
 * lifecycle-aware collection, so the screen recomposes whenever either emits. The summary card
 * always comes first. After it comes either a single placeholder card when the trade list is
 * empty, or one card per trade limited to the first forty entries.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.MetricTile
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.StatusPill
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.formatEuro
import com.privilia.tradingbot.ui.components.formatServerDateTime
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
fun TradesScreen(
    vm: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Collection follows the lifecycle, so it pauses while the screen is not at least started and
    // resumes with the latest value.
    val trades = vm.trades.collectAsStateWithLifecycle()
    val performance = vm.performance.collectAsStateWithLifecycle()

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            // The trailing count uses the full list size, not the capped one: with 55 trades it
            // reads "55 Einträge" while only 40 cards render.
            SectionCard(
                title = "Trades",
                subtitle = "Deine letzten Orders mit Quelle, Preis und Zeit",
                trailing = "${trades.value.size} Einträge"
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Two tiles at 47% width each can share one row; FlowRow wraps the second one
                    // if the 12dp gap does not fit. A profit of exactly zero counts as
                    // non-negative and gets the positive tone.
                    MetricTile(
                        title = "Gesamtprofit",
                        value = formatEuro(performance.value.realizedProfit),
                        modifier = Modifier.fillMaxWidth(0.47f),
                        tone = if (performance.value.realizedProfit >= 0) appPositive else appNegative
                    )
                    MetricTile(
                        title = "Buys / Sells",
                        value = "${performance.value.totalBuys} / ${performance.value.totalSells}",
                        modifier = Modifier.fillMaxWidth(0.47f)
                    )
                }
            }
        }
        if (trades.value.isEmpty()) {
            item {
                SectionCard(title = "Noch keine Trades sichtbar") {
                    Text(
                        text = "Wenn Backend oder Engine noch nicht verbunden sind, bleibt diese Ansicht leer. Das zeigt sich direkt hier.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            // The list keeps the view model's order and shows its first 40 entries. Items have no
            // explicit key, so list position serves as their identity.
            items(trades.value.take(40)) { trade ->
                SectionCard(
                    title = trade.market,
                    subtitle = formatServerDateTime(trade.created_at),
                    trailing = trade.side
                ) {
                    // The comparison ignores case, so "buy" or "Buy" gets the positive accent; any
                    // other side value, including blank, gets the negative one.
                    StatusPill(
                        label = trade.side,
                        accent = if (trade.side.equals("BUY", ignoreCase = true)) appPositive else appNegative
                    )
                    LabelValueRow("Preis", formatEuro(trade.price))
                    LabelValueRow("Menge", trade.amount.toString())
                    // Only "real", in any case, is relabelled "Echtgeld"; every other source
                    // string is shown as is.
                    LabelValueRow(
                        "Quelle",
                        if (trade.source.equals("real", ignoreCase = true)) "Echtgeld" else trade.source
                    )
                    // Shows the raw server timestamp string in addition to the formatted subtitle
                    // above.
                    Text(
                        text = trade.created_at,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF7F8796)
                    )
                }
            }
        }
    }
}
