/*
 * Renders the admin view from the view model's admin overview: summary chips, derived alerts,
 * recent bot errors and activity, and one card per user with plan, admin and delete controls.
 * AdminScreen collects adminOverview and username as lifecycle-aware state, derives the visible
 * user slice and the alert list, and passes callbacks down to AdminUserCard, which only reports
 * user intent back up. Plan and admin changes both go through vm.updateUserAccess: a plan pick sends
 * the plan id, the admin toggle only the flipped flag, so the other value is kept. Deletion takes
 * two steps: the card only marks a user as pending, and the confirmation dialog here is what calls
 * vm.deleteUser.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.privilia.tradingbot.model.AdminSummary
import com.privilia.tradingbot.model.AdminUserItem
import com.privilia.tradingbot.ui.components.HintText
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.ValueChip
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appMuted
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appWarning
import com.privilia.tradingbot.ui.components.formatServerDateTime
import com.privilia.tradingbot.viewmodel.MainViewModel

@Composable
fun AdminScreen(
    vm: MainViewModel,
    modifier: Modifier = Modifier
) {
    val adminOverview by vm.adminOverview.collectAsStateWithLifecycle()
    val username by vm.username.collectAsStateWithLifecycle()
    // Holds the user awaiting delete confirmation; null means no dialog is shown. It uses plain
    // remember, so unlike showAllUsers it is not restored after activity recreation.
    var pendingDeleteUser by remember { mutableStateOf<AdminUserItem?>(null) }
    // rememberSaveable keeps the expand/collapse choice across recreation, so the list does not
    // snap back to five entries.
    var showAllUsers by rememberSaveable { mutableStateOf(false) }
    // The threshold of 5 matches the toggle shown further down: with 8 users and showAllUsers
    // false only the first 5 are rendered, while with 4 users all 4 are rendered whatever the flag
    // says.
    val visibleUsers =
        if (showAllUsers || adminOverview.users.size <= 5) adminOverview.users else adminOverview.users.take(5)
    // Keyed on summary and users, so the alerts are rebuilt only when either value changes by
    // equality, not on every recomposition such as toggling showAllUsers.
    val alerts = remember(adminOverview.summary, adminOverview.users) {
        buildAdminAlerts(adminOverview.summary, adminOverview.users)
    }

    // The dialog exists only while a user is pending; dismissing, cancelling and confirming all
    // clear the state, and confirming first hands the captured user to vm.deleteUser.
    pendingDeleteUser?.let { pendingUser ->
        AlertDialog(
            onDismissRequest = { pendingDeleteUser = null },
            title = { Text("Nutzer löschen") },
            text = {
                Text(
                    "Willst du ${pendingUser.username} wirklich löschen? Dabei werden Konto, Bots, Trades und API-Zugänge entfernt."
                )
            },
            confirmButton = {
                Button(
                    colors = ButtonDefaults.buttonColors(containerColor = appNegative),
                    onClick = {
                        vm.deleteUser(pendingUser)
                        pendingDeleteUser = null
                    }
                ) {
                    Text("Löschen")
                }
            },
            dismissButton = {
                OutlinedButton(onClick = { pendingDeleteUser = null }) {
                    Text("Abbrechen")
                }
            }
        )
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            // The subtitle reads its counts straight from the summary, so they can differ from the
            // number of user cards below when the list is collapsed.
            SectionCard(
                title = "Nutzer verwalten",
                subtitle = "${adminOverview.summary.totalUsers} Konten • ${adminOverview.summary.activeBots} aktive Bots • ${adminOverview.summary.errorBots} Bot-Fehler"
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each chip falls back to the muted colour when its count is zero, so only
                    // non-empty tiers stand out.
                    ValueChip("Basic", adminOverview.summary.basicUsers.toString(), if (adminOverview.summary.basicUsers > 0) MaterialTheme.colorScheme.primary else appMuted)
                    ValueChip("Pro", adminOverview.summary.proUsers.toString(), if (adminOverview.summary.proUsers > 0) appWarning else appMuted)
                    ValueChip("Premium", adminOverview.summary.premiumUsers.toString(), if (adminOverview.summary.premiumUsers > 0) appAccent else appMuted)
                    ValueChip("Admins", adminOverview.summary.adminUsers.toString(), if (adminOverview.summary.adminUsers > 0) MaterialTheme.colorScheme.primary else appMuted)
                }
                HintText("Pläne und Adminrechte lassen sich unten direkt setzen.")
            }
        }

        item {
            SectionCard(
                title = "Admin-Alarme",
                subtitle = "Das Wichtigste aus Bots, Accounts und Billing in verdaulicher Form"
            ) {
                // This card never renders empty, because buildAdminAlerts always returns at least
                // one entry.
                alerts.forEach { alert ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(alert.title, style = MaterialTheme.typography.bodyLarge, color = alert.tone)
                        Text(alert.copy, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }

        // Both feed sections are left out of the list entirely when their source list is empty,
        // rather than shown as empty cards.
        if (adminOverview.recentErrors.isNotEmpty()) {
            item {
                SectionCard(
                    title = "Aktuelle Probleme",
                    subtitle = "Neueste Bot-Fehler aus der Nutzerbasis"
                ) {
                    adminOverview.recentErrors.forEach { error ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "${error.username} • ${error.market} • ${error.strategy}",
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(error.statusMessage, style = MaterialTheme.typography.bodySmall, color = appNegative)
                            Text(
                                formatServerDateTime(error.createdAt),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }

        if (adminOverview.recentActivity.isNotEmpty()) {
            item {
                SectionCard(
                    title = "Systemaktivität",
                    subtitle = "Neueste Ereignisse aller Nutzer"
                ) {
                    adminOverview.recentActivity.forEach { entry ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                "${entry.username} • ${entry.market} • ${entry.statusKey}",
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(
                                "${entry.statusMessage} • ${formatServerDateTime(entry.createdAt)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }

        item {
            SectionCard(
                title = "Nutzereinstellungen",
                subtitle = "Filtere Konten oder öffne direkt alle Einträge"
            ) {
                // The toggle appears only above five users, the same cut-off visibleUsers applies;
                // at five or fewer there is nothing to hide.
                if (adminOverview.users.size > 5) {
                    LabelValueRow("Anzeige", if (showAllUsers) "Alle Nutzer" else "Erste 5 Nutzer")
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { showAllUsers = !showAllUsers }
                    ) {
                        Text(if (showAllUsers) "Nur erste 5 anzeigen" else "Alle Nutzer anzeigen")
                    }
                } else {
                    Text(
                        "Alle Nutzer werden direkt unten angezeigt.",
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
                HintText("Pläne und Adminrechte lassen sich in der Nutzerliste direkt setzen.")
            }
        }

        // Usernames serve as lazy list keys, which must be unique within the list. Picking a plan
        // keeps the user's current admin flag, while the admin toggle keeps the current plan code
        // and flips the flag, so each action changes exactly one of the two values.
        items(visibleUsers, key = { it.username }) { item ->
            AdminUserCard(
                item = item,
                currentUsername = username,
                onPlanSelected = { planCode ->
                    vm.updateUserAccess(item, planCode, item.isAdmin)
                },
                onAdminToggle = {
                    vm.updateUserAccess(item, isAdmin = !item.isAdmin)
                },
                onDeleteUser = {
                    pendingDeleteUser = item
                }
            )
        }
    }
}

/**
 * Shows one user's stats, billing details and controls. The controls depend on the account kind:
 * owners get fixed read-only chips, accounts whose planName is "admin" get only a remove-admin
 * button, and everyone else gets plan buttons plus an admin toggle. All actions are forwarded
 * through the callbacks.
 */
@Composable
private fun AdminUserCard(
    item: AdminUserItem,
    currentUsername: String,
    onPlanSelected: (String) -> Unit,
    onAdminToggle: () -> Unit,
    onDeleteUser: () -> Unit
) {
    // The comparison ignores case, so the logged-in admin is recognised even if the stored
    // username differs only in case; it is used below to hide the delete button.
    val isSelf = item.username.equals(currentUsername, ignoreCase = true)
    SectionCard(
        title = item.username,
        subtitle = item.planName,
        footer = "Letzte Aktivität: ${formatServerDateTime(item.lastBotActivityAt)}"
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ValueChip("Bots", item.botCount.toString(), MaterialTheme.colorScheme.primary)
            ValueChip("Trades", item.tradeCount.toString(), MaterialTheme.colorScheme.primary)
            // The error chip turns positive at zero and negative as soon as any bot of this user
            // is in error.
            ValueChip("Fehler", item.botErrorCount.toString(), if (item.botErrorCount > 0) appNegative else appPositive)
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ValueChip(if (item.hasApiKeys == 1) "API verbunden" else "API fehlt", item.planName, appAccent)
            ValueChip(if (item.isAdmin) "Admin" else "User", item.username, if (item.isAdmin) MaterialTheme.colorScheme.primary else appMuted)
            if (item.isOwner) {
                ValueChip("Owner", "Intern", appWarning)
            }
        }

        LabelValueRow("Paket", item.planName)
        LabelValueRow("Billing", adminBillingSummary(item))
        // Null or blank timestamps are never passed to formatServerDateTime; they show "-" here
        // and a "no sync yet" text in the next row.
        LabelValueRow("Nächste Belastung", item.billingNextBillingTime?.takeIf { it.isNotBlank() }?.let(::formatServerDateTime) ?: "-")
        LabelValueRow(
            "Letzte Billing-Sync",
            item.billingUpdatedAt?.takeIf { it.isNotBlank() }?.let(::formatServerDateTime) ?: "Noch keine Sync"
        )
        // The row is added only when an event string is present and not blank.
        item.billingLastEvent?.takeIf { it.isNotBlank() }?.let { event ->
            LabelValueRow("Letztes Event", event)
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Branch order matters: the owner check comes first, so an owner whose planName is
            // "admin" still gets the fixed owner chips and no buttons.
            when {
                item.isOwner -> {
                    ValueChip("Owner", "Premium fest", appWarning)
                    ValueChip("Admin", "Immer an", MaterialTheme.colorScheme.primary)
                }
                // This branch compares planName with the literal "admin", whereas the plan buttons
                // below compare pricingPlan with each option id.
                item.planName == "admin" -> {
                    ValueChip("Interner Zugriff", "Manuell", appMuted)
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onAdminToggle,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.primary)
                    ) {
                        Text("Adminstatus entfernen")
                    }
                }
                else -> {
                    // Every option calls onPlanSelected with its id, including the one already
                    // active, so a tap on the active plan still sends an update.
                    pricingPlanOptions.forEach { plan ->
                        val selected = item.pricingPlan == plan.id
                        // The active plan is drawn filled in primary with onPrimary text; inactive
                        // ones use the surface colour with primary text and a primary border.
                        OutlinedButton(
                            modifier = Modifier.defaultMinSize(minWidth = 116.dp),
                            onClick = { onPlanSelected(plan.id) },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary,
                                containerColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
                            ),
                            border = if (selected) {
                                ButtonDefaults.outlinedButtonBorder
                            } else {
                                // Copying the default border and replacing only its brush keeps
                                // the default width and recolours the outline to primary.
                                ButtonDefaults.outlinedButtonBorder.copy(
                                    brush = SolidColor(MaterialTheme.colorScheme.primary)
                                )
                            }
                        ) {
                            Text("${plan.label}${if (selected) " (aktiv)" else ""}")
                        }
                    }
                    OutlinedButton(
                        modifier = Modifier.defaultMinSize(minWidth = 116.dp),
                        onClick = onAdminToggle
                    ) {
                        // The label reflects the current flag; the toggle itself is computed in
                        // AdminScreen as !isAdmin.
                        Text(if (item.isAdmin) "Admin entfernen" else "Adminrechte geben")
                    }
                }
            }
        }

        // Delete is offered only for accounts that are neither the owner nor the logged-in user;
        // the button just marks the user as pending, so the dialog in AdminScreen still has to be
        // confirmed.
        if (item.isOwner) {
            HintText("Dieser Account ist Owner und bleibt immer Premium + Admin.")
        } else {
            if (isSelf) {
                HintText("Das aktuell eingeloggte Admin-Konto kann in der App nicht gelöscht werden.")
            } else {
                OutlinedButton(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onDeleteUser,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = appNegative)
                ) {
                    Text("Nutzer löschen")
                }
                HintText("Plan- und Admin-Änderungen werden direkt gespeichert.")
            }
        }
    }
}

/**
 * Builds the billing row text. Examples: an owner gives "Owner intern"; provider " PayPal " with
 * null status gives "PayPal • Unbekannt"; provider "manual" with status "ACTIVE" gives "manual •
 * ACTIVE"; null or whitespace provider gives "Kein Abo".
 */
internal fun adminBillingSummary(item: AdminUserItem): String {
    if (item.isOwner) return "Owner intern"
    val provider = item.billingProvider.orEmpty().trim()
    if (provider.isBlank()) return "Kein Abo"
    // The provider is matched ignoring case, so any spelling of paypal shows one consistent label,
    // and other providers are shown trimmed but otherwise unchanged.
    val providerLabel = if (provider.equals("paypal", true)) "PayPal" else provider
    val status = item.billingStatus.orEmpty().trim().ifBlank { "Unbekannt" }
    return "$providerLabel • $status"
}

/**
 * Collects the alerts in a fixed order: bot errors, missing API keys, PayPal status problems, then
 * paid plans without billing. A positive fallback is added when none apply.
 */
internal fun buildAdminAlerts(
    summary: AdminSummary,
    users: List<AdminUserItem>
): List<AdminAlertItem> {
    val alerts = mutableListOf<AdminAlertItem>()

    if (summary.errorBots > 0) {
        alerts += AdminAlertItem(
            title = "${summary.errorBots} Bot-Fehler brauchen Aufmerksamkeit",
            copy = "Im Admin-Bereich sind aktive Bots mit Fehlerstatus sichtbar. Diese Nutzer solltest du zuerst prüfen.",
            tone = appNegative
        )
    }

    // Only a value of exactly 0 counts as missing keys; any other value is treated as connected.
    val usersWithoutApi = users.count { it.hasApiKeys == 0 }
    if (usersWithoutApi > 0) {
        alerts += AdminAlertItem(
            title = "$usersWithoutApi Nutzer ohne Bitvavo-API",
            copy = "Diese Konten können Dashboard und Bot-Funktionen nur eingeschränkt nutzen, bis API-Key und Secret hinterlegt sind.",
            tone = appWarning
        )
    }

    // Counts non-owner PayPal subscriptions whose status is present but not ACTIVE in any case.
    // For example, "SUSPENDED" counts, while "active" or a null or blank status does not. Calling
    // equals on a null provider gives false, so users without billing are skipped.
    val paypalIssues = users.count {
        !it.isOwner &&
            it.billingProvider.equals("paypal", ignoreCase = true) &&
            !it.billingStatus.isNullOrBlank() &&
            !it.billingStatus.equals("ACTIVE", ignoreCase = true)
    }
    if (paypalIssues > 0) {
        alerts += AdminAlertItem(
            title = "$paypalIssues PayPal-Abos mit auffälligem Status",
            copy = "Prüfe Billing-Status und letzte Events, damit Zugänge und Abrechnung sauber zusammenpassen.",
            tone = appWarning
        )
    }

    // Matches pricingPlan exactly against lowercase "pro" and "premium"; owners are excluded
    // because their access is fixed rather than billed.
    val paidWithoutBilling = users.count {
        !it.isOwner &&
            (it.pricingPlan == "pro" || it.pricingPlan == "premium") &&
            it.billingProvider.isNullOrBlank()
    }
    if (paidWithoutBilling > 0) {
        alerts += AdminAlertItem(
            title = "$paidWithoutBilling Zugänge ohne Billing-Eintrag",
            copy = "Diese Nutzer haben ein höheres Paket, aber keinen sichtbaren Billing-Anbieter. Das kann gewollt sein, sollte aber bewusst geprüft werden.",
            tone = appAccent
        )
    }

    // The fallback guarantees a non-empty list, so the alert card always has at least one entry to
    // show.
    if (alerts.isEmpty()) {
        alerts += AdminAlertItem(
            title = "Keine akuten Alarme",
            copy = "Aktuell wirken Bot-Status, API-Anbindungen und Billing aus Admin-Sicht ruhig.",
            tone = appPositive
        )
    }
    return alerts
}
