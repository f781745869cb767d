package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.model.AdminUserItem

/** A plan an admin can set: the plan key sent to the server and its button label. */
internal data class PricingPlanOption(val id: String, val label: String)

/** The plans offered on the admin user cards, in ascending order. */
internal val pricingPlanOptions = listOf(
    PricingPlanOption("basic", "Basic"),
    PricingPlanOption("pro", "Pro"),
    PricingPlanOption("premium", "Premium"),
)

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
        pricingPlanOptions.forEach { (plan, label) ->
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
