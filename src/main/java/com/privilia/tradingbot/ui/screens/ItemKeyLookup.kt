/*
 * Turns a key function on items into one on indices into a fixed list; an index outside the list
 * throws.
 */
package com.privilia.tradingbot.ui.screens

class ItemKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
