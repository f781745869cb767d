/*
 * Index-to-key adapter that returns the key the given function produces for items[index].
 */
package com.privilia.tradingbot.ui.screens

import com.privilia.tradingbot.model.BotItem

class BotsListKey(
    private val key: (BotItem) -> Any,
    private val items: List<BotItem>
) : Function1<Int, Any> { override fun invoke(index: Int): Any { return key(items[index]) } }
