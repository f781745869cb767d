package com.privilia.tradingbot

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Forum tab from login: write, category switch, the form's checks and premium visibility. */
@Config(qualifiers = "w411dp-h4000dp") // tall enough that every card of the list is composed
class ForumTest : AppTestBase() {
    private fun tap(text: String, substring: Boolean = false) = rule.onNodeWithText(text, substring).performClick()

    private fun waitForToast(text: String) = rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.showedToast(text) }

    private fun publish(title: String, body: String) {
        rule.onNodeWithText("Titel").performTextReplacement(title)
        rule.onNodeWithText("Beitrag").performTextReplacement(body)
        tap("Beitrag veröffentlichen")
    }

    /** Waits until [text] is shown exactly [count] times (a sent title stays in its field until cleared). */
    private fun waitForCount(text: String, count: Int) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    @Test
    fun basicUserWritesSwitchesCategoryAndGetsPremiumOnlyAsPro() {
        val (name, password) = newUser("forum")
        login(name, password)
        tap("Forum")
        waitForText("Gefiltert nach Alle")
        rule.onNodeWithText("Premium").assertIsNotEnabled()

        publish("", "Genug Text für einen Beitrag")
        waitForToast("Bitte einen Titel eingeben")
        publish("Abstände im Grid", "Zu kurz ")
        waitForToast("Bitte etwas mehr Text schreiben")

        val title = "Abstände im Grid, $name"
        tap("Allgemein")
        publish(title, "Welche Abstände nutzt ihr für BTC?")
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.showedToast("Beitrag veröffentlicht") }
        waitForText("Gefiltert nach Allgemein") // the list reloads in the post's category after the toast
        waitForCount("Allgemein · Öffentlich", 2) // the seeded post and this one
        waitForCount(title, 1) // the fields are cleared, the card stays
        assertTrue(top(title) < top("Willkommen im Forum"))

        tap("Strategien (", substring = true)
        rule.onNodeWithText("Gefiltert nach Strategien").assertExists() // set at once, the posts follow
        waitForText("Grid-Bot auf BTC: Erfahrungen?")
        listOf(title, "Willkommen im Forum", "Volumen-Setups der Woche").forEach { rule.onNodeWithText(it).assertDoesNotExist() }

        TestBackend.post("api/admin/update-user-access", mapOf("username" to name, "pricing_plan" to "pro"), TestBackend.OWNER, TestBackend.OWNER_PASSWORD)
        rule.onNodeWithContentDescription("Aktualisieren").performClick()
        waitForText("Pro/Premium aktiv")
        rule.onNodeWithText("Premium").assertIsEnabled().performClick()
        tap("Strategien")
        publish("Nur für Pro, $name", "Volumen lohnt sich erst ab 8000 €.")
        waitForCount("Strategien · Premium", 2) // the seeded premium post and this one
        waitForCount("Nur für Pro, $name", 1)
    }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
}
