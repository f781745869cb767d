/*
 * Turns a content-type function on items into one on indices into a fixed list; an index outside
 * the list throws.
 */
package com.privilia.tradingbot.ui.screens

class ItemContentTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
