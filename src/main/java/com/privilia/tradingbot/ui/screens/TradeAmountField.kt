/*
 * Binds a full-width text field to tradeAmountEur in the caller-owned form.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.privilia.tradingbot.model.BotForm

@Composable
internal fun LazyItemScope.TradeAmountField(form: MutableState<BotForm>) {
    // Each keystroke stores the raw text through a copied BotForm. Nothing here parses the text or
    // checks that it is a number, so an empty or non-numeric amount reaches the form unchanged.
    OutlinedTextField(
        value = form.value.tradeAmountEur,
        onValueChange = { form.value = form.value.copy(tradeAmountEur = it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Betrag je Trade (EUR)") },
        supportingText = { Text("Betrag pro Trade in Euro.") },
    )
}
