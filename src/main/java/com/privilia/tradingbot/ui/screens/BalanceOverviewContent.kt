/*
 * Renders the wallet balance list inside a column, with a muted placeholder when the list is
 * empty.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.appMuted

@Composable
internal fun ColumnScope.BalanceOverviewContent(
    balance: State<List<BalanceItem>>
) {
    if (balance.value.isEmpty()) {
        Text("Keine Guthaben gefunden", color = appMuted)
    } else {
        // Each entry gets one row, in list order with no filtering or sorting, showing its symbol
        // and available amount.
        balance.value.forEach { item ->
            LabelValueRow(item.symbol, item.available)
        }
    }
}
