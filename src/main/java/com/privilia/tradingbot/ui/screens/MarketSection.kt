/*
 * Renders a read-only market picker: a text field shows form.value.market and a dropdown lists
 * each string in options. The caller owns both the open flag in marketMenuExpanded and the chosen
 * market in form, so the picker keeps no state of its own. Picking an item writes a copied BotForm
 * and closes the menu.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.ui.components.HintText

@Composable
internal fun LazyItemScope.MarketSection(
    marketMenuExpanded: MutableState<Boolean>,
    form: MutableState<BotForm>,
    options: List<String>,
) {
    // Tapping the anchor flips the flag, so a second tap on an open menu closes it.
    ExposedDropdownMenuBox(
        expanded = marketMenuExpanded.value,
        onExpandedChange = { marketMenuExpanded.value = !marketMenuExpanded.value },
    ) {
        // Read-only anchor field; the market is chosen from the dropdown only
        OutlinedTextField(
            value = form.value.market,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true)
                .fillMaxWidth(),
            readOnly = true,
            label = { Text("Symbol") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = marketMenuExpanded.value) },
        )
        ExposedDropdownMenu(
            expanded = marketMenuExpanded.value,
            onDismissRequest = { marketMenuExpanded.value = false },
        ) {
            // With an empty options list the menu opens with no items, and the field keeps the
            // market already in the form.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        form.value = form.value.copy(market = option)
                        marketMenuExpanded.value = false
                    },
                )
            }
        }
    }
    // The hint sits after the box rather than inside it, so it shows whether or not the menu is
    // open.
    HintText("Alle verfügbaren Märkte aus deiner Börsenliste.")
}
