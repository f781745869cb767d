/*
 * Wraps the admin alert list in a titled section card that forms one lazy-list item.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.privilia.tradingbot.ui.components.*

@Composable
internal fun AdminAlertsItem(
    scope: LazyItemScope,
    alerts: List<AdminAlertItem>,
) {
    SectionCard(
        title = "Admin-Alarm",
        hint = "Die wichtigsten Auffälligkeiten für Support und Betrieb",
    ) {
        // The card's content receiver is passed on as the column scope that the alert content
        // expects.
        AdminAlertsContent(scope = this, alerts = alerts)
    }
}
