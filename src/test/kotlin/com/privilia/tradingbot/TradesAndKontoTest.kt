/*
 * Drives the logged-in app through the Trades and Konto tabs with the Compose test rule under
 * Robolectric, checking what the screens show against data read from TestBackend or created
 * through it. Each test logs in with the seeded DEMO or OWNER account or with a fresh account from
 * newUser, taps a tab by its text, and then polls with waitUntil, because the screens load
 * asynchronously on the main looper. Links are checked as the intents read from the application's
 * Robolectric shadow, and toasts are read from ShadowToast. The tall qualifier keeps every Konto
 * card composed, so lookups and position comparisons need no scrolling.
 */
package com.privilia.tradingbot

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.privilia.tradingbot.TestBackend.DEMO
import com.privilia.tradingbot.TestBackend.DEMO_PASSWORD
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.model.TradesResponse
import com.privilia.tradingbot.ui.components.formatEuro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Trades and Konto tabs from login against the stand-in; links are checked as the intents they start. */
@Config(qualifiers = "w411dp-h4000dp") // every Konto card fits
class TradesAndKontoTest : AppTestBase() {
    /**
     * Exact text match, which must resolve to a single node or the click throws.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * For a text shown more than once this takes the lowest occurrence, so comparisons use the
     * largest top edge. maxOf throws when the text is not shown at all.
     */
    private fun top(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().maxOf { it.boundsInRoot.top }

    /**
     * nextStartedActivity takes the oldest intent from the shadow's queue, so each call returns
     * the next activity started. Returning action and data together lets one assertEquals check
     * both.
     */
    private fun nextIntent() = shadowOf(rule.activity.application).nextStartedActivity.let { it.action to it.dataString }

    /** Waits until a LabelValueRow shows [value] beside [label] (the two texts share one line). */
    private fun waitForRow(label: String, value: String) = rule.waitUntil(15_000) {
        // Lets recomposition and pending loads settle before each poll.
        rule.waitForIdle()
        // singleOrNull yields null when the label is missing or repeated. A null y then matches no
        // value, so the wait keeps polling.
        val y = rule.onAllNodesWithText(label).fetchSemanticsNodes().singleOrNull()?.boundsInRoot?.center?.y
        // A value counts only on the label's own row, so a "1" elsewhere on the screen cannot
        // satisfy "Bots angelegt".
        rule.onAllNodesWithText(value).fetchSemanticsNodes().any { it.boundsInRoot.center.y == y }
    }

    /** waitForIdle lets the main looper run the toast effect between checks. */
    private fun waitForToast(text: String) = rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.showedToast(text) }

    @Test
    fun tradesShowNewestFirstWithCountAndTiles() {
        login(DEMO, DEMO_PASSWORD)
        // Fetches the same data the screen shows, as DEMO, and parses it with Gson into the app's
        // own model classes, so the expectations follow the seed.
        fun <T> ask(path: String, type: Class<T>) = Gson().fromJson(TestBackend.post(path, asUser = DEMO, password = DEMO_PASSWORD), type)
        val trades = ask("api/trades", TradesResponse::class.java).trades
        val perf = ask("api/performance", PerformanceResponse::class.java)
        tap("Trades")
        // The count header uses the size of the full trade list.
        waitForText("${trades.size} Einträge")
        // Uses the app's formatEuro, so the expected text has the screen's currency format.
        waitForText(formatEuro(perf.realizedProfit))
        // Buys and sells share one tile as "buys / sells".
        waitForText("${perf.totalBuys} / ${perf.totalSells}")
        // Each card ends with the raw server time; top to bottom they run from the newest.
        val rawTime = SemanticsMatcher("raw time") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) } == true
        }
        // A linked set keeps the order of first sight and drops cards seen again in overlapping
        // scroll windows.
        val shown = linkedSetOf<String>()
        // Each step moves the list on by four items and merges the raw times visible in that
        // window.
        for (index in 1..trades.size step 4) {
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(index)
            // By unclipped position: a card below the window has empty clipped bounds at the top.
            rule.onAllNodes(rawTime).fetchSemanticsNodes().sortedBy { it.positionInRoot.y }
                .mapTo(shown) { it.config[SemanticsProperties.Text].first().text }
        }
        // String sorting equals time order for this fixed-width format. Two trades with the same
        // time would collapse in the set, and the comparison would fail.
        assertEquals(trades.map { it.created_at }.sortedDescending(), shown.toList())
    }

    @Test
    fun freshUserSeesNoTrades() {
        val (name, password) = newUser("trades")
        login(name, password)
        tap("Trades")
        // The empty state appears in place of cards, and the header still counts zero.
        waitForText("Noch keine Trades sichtbar")
        rule.onNodeWithText("0 Einträge").assertExists()
    }

    @Test
    fun kontoShowsAccessAndPlansAndPlanButtonsOpenTheWebsite() {
        // The seeded owner holds Premium and admin access.
        login(TestBackend.OWNER, TestBackend.OWNER_PASSWORD)
        tap("Konto")
        waitForText("Paket: Premium")
        listOf("Preis: 49 € / Monat", "Bots: Unbegrenzt", "Auto-Modus: Ja", "Dein Account hat zusätzlich Zugriff auf den Admin-Bereich.")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // Basic and Pro offer the website, the owner's Premium is marked current.
        val buttons = rule.onAllNodesWithText("Auf Website freischalten").assertCountEquals(2)
        // Plan cards stack Pro above Premium, and the "Aktuelles Paket" marker sits below the
        // Premium title.
        assertTrue(top("Aktuelles Paket") > top("Premium") && top("Premium") > top("Pro"))
        // Either website button leads to the same site root, so the second one is enough.
        buttons[1].performClick()
        assertEquals(Intent.ACTION_VIEW to "https://bot-platform.example", nextIntent())
    }

    @Test
    fun bitvavoSaveConnectsAndOnboardingFollowsKeysAndBots() {
        val (name, password) = newUser("konto")
        login(name, password)
        tap("Konto")
        // A fresh account has one of four onboarding steps done, which the progress shows as 25%.
        waitForRow("Abgeschlossene Schritte", "1 / 4")
        rule.onNodeWithText("25%").assertExists()
        rule.onNodeWithText("Keine Verbindung").assertExists()
        // Saving with empty key fields has to produce the prompt toast.
        tap("API-Key speichern")
        waitForToast("Bitte API-Key und Secret eingeben")

        rule.onNodeWithText("API-Key").performTextInput("key-1")
        rule.onNodeWithText("API-Secret").performTextInput("secret-1")
        tap("API-Key speichern")
        waitForToast("Bitvavo gespeichert")
        waitForText("Bitvavo verbunden")
        // Stored keys complete a second step.
        waitForRow("Abgeschlossene Schritte", "2 / 4")

        // A running bot made elsewhere counts after the next refresh.
        TestBackend.post("api/add-bot-market", mapOf("market" to "ETH-EUR", "strategy" to "swing", "enabled" to "1"), name, password)
        // The bot added over HTTP reaches the screen only through this refresh.
        rule.onNodeWithContentDescription("Aktualisieren").performClick()
        // One enabled bot moves the count from 2 / 4 straight to 4 / 4, so two steps depend on
        // bots.
        waitForRow("Abgeschlossene Schritte", "4 / 4")
        waitForRow("Bots angelegt", "1")
        waitForRow("Aktive Bots", "1")
        // The bot was added without use_real_orders, so it counts as zero real-money bots.
        waitForRow("Echtgeld-Bots", "0")

        tap("Dashboard")
        // The Dashboard badge reflects the saved exchange connection.
        waitForText("LIVE BITVAVO")
    }

    @Test
    fun legalAndSupportLinksStartIntentsAndAbmeldenLogsOut() {
        val (name, password) = newUser("links")
        login(name, password)
        tap("Konto")
        waitForText("Paket: Basic")
        // The access placeholder being gone shows that the access load finished for an account
        // without billing.
        rule.onNodeWithText("Zugriff wird geladen …").assertDoesNotExist() // no billing, access loaded
        rule.onNodeWithText("Admin-Bereich", substring = true).assertDoesNotExist()
        // Each label maps to a page name, and the expected URL is the site plus "<page>.html".
        mapOf("Impressum" to "impressum", "Datenschutz" to "datenschutz", "Rechtliches" to "agb", "Risiko" to "risiko").forEach { (label, page) ->
            tap(label)
            assertEquals(Intent.ACTION_VIEW to "https://bot-platform.example/$page.html", nextIntent())
        }
        // The first tap starts a SENDTO intent with a mailto URI.
        tap("Support kontaktieren")
        assertEquals(Intent.ACTION_SENDTO to "mailto:support@bot-platform.example", nextIntent())
        // With checking on, starting an intent that no installed activity resolves throws, and the
        // app answers with the toast below.
        shadowOf(rule.activity.application).checkActivities(true) // no app takes the mail
        tap("Support kontaktieren")
        waitForToast("Keine E-Mail-App gefunden")
        // Logging out returns to the login screen and shows a toast.
        tap("Abmelden")
        waitForText("Einloggen")
        waitForToast("Ausgeloggt")
    }
}
