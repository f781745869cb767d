/*
 * Offers three filter chips that set the strategy string in the caller-owned form. Each chip is
 * selected only when form.value.strategy equals its own literal, so at most one appears selected.
 * If strategy holds any other value, none does.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.privilia.tradingbot.model.BotForm

@Composable
internal fun LazyItemScope.StrategyChips(form: MutableState<BotForm>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // A click replaces the form with a copy carrying this literal, so clicking the selected
        // chip again keeps it selected.
        FilterChip(
            selected = form.value.strategy == "swing",
            onClick = { form.value = form.value.copy(strategy = "swing") },
            label = { Text("swing") },
        )
        FilterChip(
            selected = form.value.strategy == "grid",
            onClick = { form.value = form.value.copy(strategy = "grid") },
            label = { Text("grid") },
        )
        FilterChip(
            selected = form.value.strategy == "volume",
            onClick = { form.value = form.value.copy(strategy = "volume") },
            label = { Text("volume") },
        )
    }
}
