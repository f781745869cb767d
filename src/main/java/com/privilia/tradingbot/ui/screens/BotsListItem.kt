/*
 * Shows the bot card at a list index and wires its toggle, delete and edit actions to the view
 * model and the shared editing state.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.model.BotItem
import com.privilia.tradingbot.viewmodel.MainViewModel

class BotsListItem(
    private val items: List<BotItem>,
    private val vm: MainViewModel,
    private val editing: MutableState<BotForm>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside the items list throws here.
        val bot = items[index]
        BotCard(
            bot = bot,
            onToggle = { vm.toggleBot(bot) },
            onDelete = { vm.deleteBot(bot.id) },
            onEdit = { editing.value = bot.toForm() }
        )
    }
}
