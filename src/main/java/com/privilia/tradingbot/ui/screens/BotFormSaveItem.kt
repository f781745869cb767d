/*
 * Shows a full-width Save button that hands the current bot form to the onSave callback supplied
 * by the caller.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.privilia.tradingbot.model.BotForm

internal class BotFormSaveItem(
    private val onSave: (BotForm) -> Unit,
    private val form: MutableState<BotForm>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The lambda reads form.value when the button is clicked, so onSave gets the latest edits.
        Button(modifier = Modifier.fillMaxWidth(), onClick = { onSave(form.value) }) { Text("Save") }
    }
}
