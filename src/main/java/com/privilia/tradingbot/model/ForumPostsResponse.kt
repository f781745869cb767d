/*
 * A page of forum posts with its category list and premium flags; every field has a default, so
 * when built without arguments, posts and categories start as empty lists.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class ForumPostsResponse(
    val success: Boolean = false,
    val posts: List<ForumPostItem> = emptyList(),
    val category: String = "all",
    val categories: List<ForumCategoryItem> = emptyList(),

    @SerializedName("can_post_premium")
    val canPostPremium: Boolean = false,

    @SerializedName("premium_locked")
    val premiumLocked: Boolean = false,

    val error: String? = null
)
