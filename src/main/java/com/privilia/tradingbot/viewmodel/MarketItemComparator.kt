/*
 * Orders MarketItem values by their market field through compareValues, which puts null before any
 * non-null value.
 */
package com.privilia.tradingbot.viewmodel

import com.privilia.tradingbot.model.MarketItem

import kotlin.comparisons.compareValues

class MarketItemComparator : Comparator<MarketItem> {
    override fun compare(first: MarketItem, second: MarketItem): Int {
        return compareValues(first.market, second.market)
    }
}
