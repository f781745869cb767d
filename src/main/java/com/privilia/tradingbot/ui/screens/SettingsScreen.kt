/*
 * Renders the account settings screen as one scrolling list of cards: current access and billing,
 * the available plans, the Bitvavo key entry, an onboarding summary, legal and support links, and
 * logout. Every card reads state flows from the shared view model, so the screen recomposes
 * whenever those flows emit. Nothing here mutates that state directly; saving the Bitvavo
 * credentials and logging out are forwarded to the view model. Plan upgrades, legal pages and
 * support hand off to the browser or an email app through intents built from the local context.
 */
package com.privilia.tradingbot.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.privilia.tradingbot.ui.components.HintText
import com.privilia.tradingbot.ui.components.InfoPill
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.StatusPill
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appMuted
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appWarning
import com.privilia.tradingbot.ui.components.formatServerDateTime
import com.privilia.tradingbot.viewmodel.MainViewModel

/**
 * Stateless apart from the two credential fields: every other value comes from the view model, and
 * the caller decides placement through the modifier, which is applied to the list.
 */
@Composable
fun SettingsScreen(vm: MainViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating in the background and resume with the latest emission.
    val bitvavoConnected by vm.bitvavoConnected.collectAsStateWithLifecycle()
    val pricing by vm.pricing.collectAsStateWithLifecycle()
    val onboarding by vm.onboarding.collectAsStateWithLifecycle()
    val isAdmin by vm.isAdmin.collectAsStateWithLifecycle()
    // The typed key and secret live only in this composition via remember; they survive
    // recomposition but start empty again when the screen leaves composition or the activity is
    // recreated.
    var apiKey by remember { mutableStateOf("") }
    var apiSecret by remember { mutableStateOf("") }

    // Starts a plain VIEW intent with no ActivityNotFoundException handling, unlike openEmail
    // below; used by every plan button that is not the current plan.
    fun openWebsite() = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://bot-platform.example")))

    // Same VIEW intent as openWebsite but for an arbitrary URL, shared by the four legal buttons.
    fun openUrl(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // ACTION_SENDTO with a mailto URI offers email apps only, with the support address already
    // filled in as recipient. Without an email app a toast says so.
    fun openEmail() {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:support@bot-platform.example")
        }
        try {
            context.startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Keine E-Mail-App gefunden", Toast.LENGTH_SHORT).show()
        }
    }

    // Each item block is one card; the onboarding item is added conditionally, so the number of
    // list items varies between four and five.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // Null access drives every fallback in this card, e.g. the eyebrow reads "Basic" and
            // the subtitle a generic text until pricing data arrives.
            val access = pricing.currentAccess
            SectionCard(
                title = "Zugang & Paket",
                eyebrow = access?.planName ?: "Basic",
                subtitle = access?.description ?: "Dein aktueller Plattform-Zugang",
            ) {
                // The loading text shows only while access is null; billing data is optional.
                if (access != null) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        InfoPill("Paket", access.planName)
                        InfoPill("Preis", access.priceLabel)
                        InfoPill("Bots", pricing.usage.maxBotsLabel)
                        InfoPill("Auto-Modus", if (pricing.usage.canUseAutoMode) "Ja" else "Nein")
                    }
                    // Billing rows appear only when both access and billing are present; a blank
                    // provider falls back to "PayPal".
                    pricing.billing?.let { billing ->
                        LabelValueRow("Zahlungsanbieter", billing.provider.ifBlank { "PayPal" })
                        // A null status is shown as "Unbekannt" rather than hiding the row.
                        LabelValueRow("Status", billing.status ?: "Unbekannt")
                        // The date row is skipped for both null and blank strings, so
                        // formatServerDateTime is never called with empty input.
                        if (!billing.nextBillingTime.isNullOrBlank()) {
                            LabelValueRow("Nächste Zahlung", formatServerDateTime(billing.nextBillingTime))
                        }
                    }
                } else Text("Zugriff wird geladen …", color = appMuted)
                // Shown independently of the access check, so admins see this hint even while
                // access is still loading.
                if (isAdmin) {
                    HintText("Dein Account hat zusätzlich Zugriff auf den Admin-Bereich.")
                }
            }
        }

        item {
            SectionCard(
                title = "Pakete",
                subtitle = "Monatlich kündbar, keine versteckten Kosten, sofort aktiv nach Zahlung",
            ) {
                // One nested card per plan in list order; with an empty plan list the outer card
                // shows only its title and subtitle.
                pricing.plans.forEach { plan ->
                    SectionCard(
                        title = plan.name,
                        eyebrow = plan.priceLabel,
                        subtitle = plan.description,
                    ) {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            plan.featureList.forEach { feature ->
                                InfoPill("Feature", feature)
                            }
                        }
                        // Exactly one of the two controls appears per plan: the current plan gets
                        // a status pill, every other plan a button that opens the website, since
                        // upgrades are not handled in the app.
                        if (plan.isCurrent) {
                            StatusPill(label = "Aktuelles Paket", accent = appPositive)
                        } else {
                            Button(
                                onClick = { openWebsite() },
                                colors = ButtonDefaults.buttonColors(containerColor = appAccent),
                            ) {
                                Text("Auf Website freischalten")
                            }
                        }
                    }
                }
            }
        }

        item {
            SectionCard(
                title = "Bitvavo Verbindung",
                eyebrow = if (bitvavoConnected) "Verbunden" else "Nicht verbunden",
                subtitle = "API-Key und Secret speichern, damit Wallet- und Live-Daten geladen werden",
            ) {
                // Status is derived solely from the bitvavoConnected flow, not from the text
                // fields, so typing a key does not change it until the view model reports a new
                // connection state.
                StatusPill(
                    label = if (bitvavoConnected) "Bitvavo verbunden" else "Keine Verbindung",
                    accent = if (bitvavoConnected) appPositive else appNegative,
                )
                // Both fields are plain text inputs with no masking, so the secret is visible
                // while typed.
                OutlinedTextField(
                    value = apiKey,
                    onValueChange = { apiKey = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("API-Key") },
                )
                OutlinedTextField(
                    value = apiSecret,
                    onValueChange = { apiSecret = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("API-Secret") },
                )
                // Trimming removes pasted whitespace, e.g. " abc " is sent as "abc"; no emptiness
                // check happens here, so blank fields are forwarded as empty strings.
                Button(
                    onClick = { vm.saveBitvavo(apiKey.trim(), apiSecret.trim()) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("API-Key speichern")
                }
            }
        }

        // takeIf returns null when success is false, so the whole onboarding item is left out
        // instead of showing stale or failed data.
        onboarding.takeIf { it.success }?.let { onboardingSummary ->
            item {
                SectionCard(
                    title = "Onboarding",
                    eyebrow = "${onboardingSummary.progressPercent}%",
                    subtitle = onboardingSummary.nextAction?.description ?: "Dein nächster sinnvoller Schritt",
                ) {
                    // Shown as a fraction, e.g. completedSteps 3 and totalSteps 5 render as "3 /
                    // 5"; the eyebrow above shows progressPercent separately as given.
                    LabelValueRow("Abgeschlossene Schritte", "${onboardingSummary.completedSteps} / ${onboardingSummary.totalSteps}")
                    LabelValueRow("Bots angelegt", onboardingSummary.botCount.toString())
                    LabelValueRow("Aktive Bots", onboardingSummary.activeBotCount.toString())
                    LabelValueRow("Echtgeld-Bots", onboardingSummary.realBotCount.toString())
                }
            }
        }

        item {
            SectionCard(
                title = "Rechtliches & Support",
                subtitle = "Wichtige Seiten und schneller Kontakt für deine Plattform-Nutzung",
            ) {
                // FlowRow wraps the four legal buttons onto further rows when the width cannot fit
                // them side by side.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(onClick = { openUrl("https://bot-platform.example/impressum.html") }) {
                        Text("Impressum")
                    }
                    Button(onClick = { openUrl("https://bot-platform.example/datenschutz.html") }) {
                        Text("Datenschutz")
                    }
                    Button(onClick = { openUrl("https://bot-platform.example/agb.html") }) {
                        Text("Rechtliches")
                    }
                    Button(onClick = { openUrl("https://bot-platform.example/risiko.html") }) {
                        Text("Risiko")
                    }
                }
                // Full-width accent button so the support contact stands apart from the wrapped
                // legal links.
                Button(
                    onClick = { openEmail() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = appAccent),
                ) {
                    Text("Support kontaktieren")
                }
                // Repeats the address as text so it stays reachable when no email app is installed
                // and the toast appears.
                HintText("Support: support@bot-platform.example")
            }
        }

        item {
            SectionCard(
                title = "Session",
                subtitle = "Sichere Verwaltung deiner aktuellen Sitzung",
            ) {
                // Passes the view model function by reference; any navigation after logout follows
                // from the view model's state, not from this screen.
                Button(
                    onClick = vm::logout,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = appWarning,
                        contentColor = Color(0xFF161616),
                    ),
                ) {
                    Text("Abmelden")
                }
            }
        }
    }
}
