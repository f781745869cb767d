/*
 * Shows three filter chips that each flip one boolean field of the shared bot form state. Every
 * click writes a new copy of the form back into the MutableState, so any composable reading that
 * state recomposes with the new flag.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.privilia.tradingbot.model.BotForm

internal class BotFormChipsItem(
    private val form: MutableState<BotForm>
) {
    // Toggle chips for the boolean flags of the bot form.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // FlowRow moves chips to a new line when the width runs out, keeping 8dp between chips
        // horizontally and vertically.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each click negates the current flag and keeps every other field. For example,
            // enabled=true becomes a copy with enabled=false.
            FilterChip(selected = form.value.enabled, onClick = { form.value = form.value.copy(enabled = !form.value.enabled) }, label = { Text("Enabled") })
            FilterChip(selected = form.value.useRealOrders, onClick = { form.value = form.value.copy(useRealOrders = !form.value.useRealOrders) }, label = { Text("Real Orders") })
            FilterChip(selected = form.value.autoModeEnabled, onClick = { form.value = form.value.copy(autoModeEnabled = !form.value.autoModeEnabled) }, label = { Text("Auto Mode") })
        }
    }
}
