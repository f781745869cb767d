/*
 * Wraps the balance list in a titled section card inside a lazy list item. The card's content
 * lambda hands the same state to BalanceOverviewContent.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.ui.components.SectionCard

@Composable
internal fun LazyItemScope.BalanceOverviewItem(
    balance: State<List<BalanceItem>>
) {
    SectionCard(
        "Wallet Überblick",
        subtitle = "Deine Guthaben mit Fokus auf offene Positionen",
        content = { BalanceOverviewContent(balance) }
    )
}
