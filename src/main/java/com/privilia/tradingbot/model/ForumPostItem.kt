/*
 * One forum post as a data class; SerializedName binds the snake_case created_at and updated_at
 * keys to the camelCase timestamp fields, which stay nullable.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

data class ForumPostItem(
    val id: Int = 0,
    val username: String = "",
    val title: String = "",
    val body: String = "",
    val category: String = "allgemein",
    val visibility: String = "public",
    val status: String = "open",

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null
)
