/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.privilia.tradingbot.ui.screens

import com.privilia.tradingbot.model.BotItem

class BotsListContentType(
    private val contentType: (BotItem) -> Any?,
    private val items: List<BotItem>
) : Function1<Int, Any?> { override fun invoke(index: Int): Any? { return contentType(items[index]) } }
