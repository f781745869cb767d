/*
 * Drives the Bots tab through the real app. Users and bots are prepared over TestBackend's HTTP
 * API, and the results are re-read from api/bot-markets as raw JSON text checked by substring.
 * Loads, view-model coroutines and toasts all finish asynchronously, so every step waits for a
 * text or a toast rather than sleeping. click scrolls the lazy screen list, or the bottom sheet's
 * list, until an item is composed before tapping it. The sheet is opened either by the plus button
 * or by a card's edit button.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.privilia.tradingbot.AppTestBase
import com.privilia.tradingbot.TestBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The Bots tab through the real app: list, pause/resume, delete, new bot and edit against the stand-in. */
class BotsTabTest : AppTestBase() {
    private fun openBots(user: Pair<String, String>) {
        // Waiting for the header makes later lookups run on the loaded tab.
        login(user.first, user.second)
        rule.onNodeWithText("Bots").performClick()
        waitForText("Bots im Überblick")
    }

    /** A fresh user with one bot made over the stand-in's HTTP API. */
    private fun userWithBot(vararg fields: Pair<String, String>): Pair<String, String> {
        val user = newUser("bots")
        // A refused bot fails the test here instead of in a later screen check.
        assertTrue(post("api/add-bot-market", user, *fields).contains("\"success\":true"))
        return user
    }

    /**
     * The fields become the POST form body, sent as the given user.
     */
    private fun post(path: String, user: Pair<String, String>, vararg fields: Pair<String, String>) =
        TestBackend.post(path, mapOf(*fields), user.first, user.second)

    /** waitForIdle lets the main looper run the view model's coroutine and the toast effect between checks. */
    private fun waitForToast(text: String) = rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.showedToast(text) }

    /** Scrolls the screen's list (or the open sheet's, the last one) until [text] is composed, then clicks it. */
    private fun click(text: String, inSheet: Boolean = false) {
        // While the sheet is open, two scrollable lists exist.
        val lists = rule.onAllNodes(hasScrollToIndexAction())
        // Retried: a refresh landing meanwhile may still show the bot's earlier state.
        rule.waitUntil(15_000) { runCatching { (if (inSheet) lists.onLast() else lists.onFirst()).performScrollToNode(hasText(text)) }.isSuccess }
        // performScrollTo brings the composed item fully into view, so the click lands on it.
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun listShowsEachBotWithStatusMetricsAndLogs() {
        openBots(TestBackend.DEMO to TestBackend.DEMO_PASSWORD)
        for (text in listOf("BTC-EUR", "Grid Bot", "Position offen", "Betrag: 30,00 €", "Letzter erfolgreicher Lauf", "Letzte Bot-Läufe")) waitForText(text)
        // The log line sits lower in the list. Scrolling to it also composes the second seeded
        // bot's card.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Order abgelehnt: Mindestbetrag unterschritten"))
        for (text in listOf("SOL-EUR", "Swing Bot", "Pausiert", "Letzter Fehler", "Take Profit: 2.5 %")) waitForText(text)
    }

    @Test
    fun toggleButtonPausesAndResumes() {
        openBots(userWithBot("market" to "ETH-EUR"))
        // A bot added with only a market starts out enabled.
        waitForText("Aktiv")
        // The toggle's label flips between "Pausieren" and "Starten" with the bot's state.
        click("Pausieren")
        waitForToast("Bot pausiert")
        waitForText("Pausiert")
        click("Starten")
        waitForToast("Bot gestartet")
        waitForText("Pausieren")
    }

    @Test
    fun deleteRemovesTheBot() {
        val user = userWithBot("market" to "ETH-EUR")
        openBots(user)
        waitForText("Aktiv")
        click("Löschen")
        waitForToast("Bot gelöscht")
        waitForText("Noch keine Bots")
        // Checks that the server list is empty too, not just the screen.
        assertTrue(post("api/bot-markets", user).contains("\"items\":[]"))
    }

    @Test
    fun plusOpensTheSheetAndSavingCreatesTheBot() {
        val user = newUser("bots")
        openBots(user)
        waitForText("Noch keine Bots")
        rule.onNodeWithContentDescription("Bot hinzufügen").performClick()
        waitForText("Neuer Bot")
        rule.onNodeWithText("Symbol").performClick()
        // Tapping "Symbol" opens a picker filled from the market list.
        waitForText("ETH-EUR") // the market list loads beside the login's refresh
        rule.onNodeWithText("ETH-EUR").performClick()
        rule.onNodeWithText("volume").performClick()
        // The decimal comma is saved as 40.5 and shown as "40,50 €".
        rule.onNodeWithText("Betrag je Trade (EUR)").performTextReplacement("40,5")
        click("Real Orders", inSheet = true)
        click("Lookback Kerzen", inSheet = true)
        rule.onNodeWithText("Lookback Kerzen").performTextReplacement("12")
        click("Save", inSheet = true)
        waitForToast("Bot erstellt")
        waitForText("Volumen Bot")
        waitForText("Betrag: 40,50 €")
        val saved = post("api/bot-markets", user)
        for (field in listOf("\"market\":\"ETH-EUR\"", "\"strategy\":\"volume\"", "\"use_real_orders\":1", "\"volume_lookback_candles\":12")) {
            // Passing the JSON as the message shows it when a field is missing.
            assertTrue(saved, saved.contains(field))
        }
        // Basic allows two bots: the server refuses a third and its message shows.
        assertTrue(post("api/add-bot-market", user, "market" to "BTC-EUR").contains("\"success\":true"))
        rule.onNodeWithContentDescription("Bot hinzufügen").performClick()
        // Saving the sheet's default form is refused by the server, and its message is toasted.
        click("Save", inSheet = true)
        waitForToast("Bot-Limit deines Pakets erreicht (2 Bots)")
    }

    @Test
    fun editOpensTheBotsValuesAndSavingUpdatesIt() {
        val user = userWithBot("market" to "BTC-EUR", "strategy" to "grid", "grid_profit_target_percent" to "1.7")
        openBots(user)
        waitForText("Grid Bot")
        click("Bearbeiten")
        waitForText("Bot bearbeiten")
        click("Grid Profit Target %", inSheet = true)
        // The edit form shows the stored number as the text "1.7".
        waitForText("1.7")
        rule.onNodeWithText("Grid Profit Target %").performTextReplacement("2,4")
        click("Save", inSheet = true)
        waitForToast("Bot aktualisiert")
        // Grid copies its profit target into take profit, so the card shows 2.4 %.
        waitForText("Take Profit: 2.4 %")
        val saved = post("api/bot-markets", user)
        // Grid stores a fixed stop loss of 5 regardless of the form.
        assertTrue(saved, saved.contains("\"grid_profit_target_percent\":2.4") && saved.contains("\"stop_loss_percent\":5.0"))
    }
}
