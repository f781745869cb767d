package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminUserItem

/**
 * Holds no state; selection and toggles only go out through the callbacks.
 */
private class AdminUserCardContent(
    private val user: AdminUserItem,
    private val onAdminToggle: () -> Unit,
    private val onPlanSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        // Plan key to chip label; the owner's plan and admin flag cannot be changed
        listOf("basic" to "Basic", "pro" to "Pro", "premium" to "Premium").forEach { (plan, label) ->
            val selected = user.pricingPlan == plan
            // Exact match on the plan key, so an unrecognized plan leaves every chip unselected;
            // clicking the chip already selected still calls onPlanSelected.
            FilterChip(
                selected = selected,
                onClick = { onPlanSelected(plan) },
                label = {
                    Text(label)
                },
                enabled = !user.isOwner
            )
        }
        // No new value is passed; the caller flips the admin flag.
        FilterChip(
            selected = user.isAdmin,
            onClick = onAdminToggle,
            label = {
                Text("Admin")
            },
            enabled = !user.isOwner
        )
    }
}
