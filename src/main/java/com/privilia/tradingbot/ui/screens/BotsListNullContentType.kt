package com.privilia.tradingbot.ui.screens

// Default content type of the bots list: every item has none.
object BotsListNullContentType : Function1<Any, Nothing?> { override fun invoke(item: Any): Nothing? { return null } }
