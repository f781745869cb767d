/*
 * Shows a section card that summarises the bots and displays their count as a badge.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.privilia.tradingbot.model.BotItem
import com.privilia.tradingbot.ui.components.SectionCard

internal class BotsOverviewItem(
    private val bots: State<List<BotItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The badge reads bots.value, so the card recomposes when the list changes. For example,
        // three bots give "3 Bots".
        SectionCard("Bots im Überblick", subtitle = "Bearbeite Märkte, prüfe den Live-Status und behalte die letzten Läufe im Blick.", badge = "${bots.value.size} Bots") { Text("Live-Steuerung", style = MaterialTheme.typography.bodyMedium) }
    }
}
