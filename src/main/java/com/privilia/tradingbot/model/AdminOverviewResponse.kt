/*
 * Bundles a summary with user, recent activity and recent error lists in one Gson-decoded
 * response; both recent lists use AdminActivityItem.
 */
package com.privilia.tradingbot.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults give an empty summary and empty lists; error stays null unless sent.
 */
data class AdminOverviewResponse(
    val success: Boolean = false,
    val summary: AdminSummary = AdminSummary(),
    val users: List<AdminUserItem> = emptyList(),
    @SerializedName("recent_activity")
    val recentActivity: List<AdminActivityItem> = emptyList(),
    @SerializedName("recent_errors")
    val recentErrors: List<AdminActivityItem> = emptyList(),
    val error: String? = null
)
