/*
 * Describes one forum category filter; the defaults form an inactive "all" entry.
 */
package com.privilia.tradingbot.model

data class ForumCategoryItem(
    val code: String = "all",
    val label: String = "Alle",
    val description: String = "",
    val count: Int = 0,
    val active: Boolean = false
)
