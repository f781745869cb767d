/*
 * Plain JVM checks of buildAdminAlerts and adminBillingSummary. Each case is a copy of one quiet
 * AdminUserItem with only the properties under test changed.
 */
package com.privilia.tradingbot.ui.screens

import com.privilia.tradingbot.model.AdminSummary
import com.privilia.tradingbot.model.AdminUserItem
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appWarning
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Admin tab's alert and billing rules (plain JVM, no UI). */
class AdminRulesTest {
    // A quiet user: API connected, basic plan, no billing.
    private val ok = AdminUserItem(username = "ok", hasApiKeys = 1)

    @Test
    fun alertsComeInFixedOrderAndCountOnlyTheirCases() {
        // Of the four PayPal rows, only the non-owner SUSPENDED one counts: an active status, a
        // blank status and the owner's row do not. Among the paid plans, only pro without any
        // billing counts, while manual billing and the owner's own premium do not.
        val users = listOf(
            ok.copy(hasApiKeys = 0), // missing keys: only exactly 0 counts
            ok.copy(hasApiKeys = 2),
            ok.copy(billingProvider = "PayPal", billingStatus = "SUSPENDED"), // PayPal issue
            ok.copy(billingProvider = "paypal", billingStatus = "active"),
            ok.copy(billingProvider = "paypal", billingStatus = " "),
            ok.copy(isOwner = true, billingProvider = "paypal", billingStatus = "SUSPENDED"),
            ok.copy(pricingPlan = "pro"), // paid plan without billing
            ok.copy(pricingPlan = "premium", billingProvider = "manual"),
            ok.copy(pricingPlan = "premium", isOwner = true),
        )
        // errorBots comes from the summary, not from the users, and heads the list in the negative
        // tone.
        val alerts = buildAdminAlerts(AdminSummary(errorBots = 2), users)
        assertEquals(
            listOf(
                "2 Bot-Fehler brauchen Aufmerksamkeit" to appNegative,
                "1 Nutzer ohne Bitvavo-API" to appWarning,
                "1 PayPal-Abos mit auffälligem Status" to appWarning,
                "1 Zugänge ohne Billing-Eintrag" to appAccent,
            ),
            alerts.map { it.title to it.tone },
        )
        // Without any of the cases only the calm fallback remains.
        val calm = buildAdminAlerts(AdminSummary(), listOf(ok, ok.copy(hasApiKeys = 2)))
        // The fallback alert uses the positive tone.
        assertEquals(listOf("Keine akuten Alarme" to appPositive), calm.map { it.title to it.tone })
    }

    @Test
    fun billingSummaryNamesProviderAndStatus() {
        // Owner status wins over any billing fields. A trimmed PayPal provider without a status
        // reads "PayPal • Unbekannt", other providers keep their name with a trimmed status, and a
        // blank provider means no subscription even when a status is set.
        assertEquals(
            listOf("Owner intern", "PayPal • Unbekannt", "manual • ACTIVE", "Kein Abo"),
            listOf(
                ok.copy(isOwner = true, billingProvider = "paypal", billingStatus = "ACTIVE"),
                ok.copy(billingProvider = " PayPal "),
                ok.copy(billingProvider = "manual", billingStatus = " ACTIVE "),
                ok.copy(billingProvider = "  ", billingStatus = "ACTIVE"),
            ).map(::adminBillingSummary),
        )
    }
}
