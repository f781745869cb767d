/*
 * Holds the result of creating a forum post; every field has a default value.
 */
package com.privilia.tradingbot.model

data class ForumCreateResponse(
    val success: Boolean = false,
    val message: String? = null,
    val post: ForumPostItem? = null,
    val error: String? = null
)
