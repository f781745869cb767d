package com.privilia.tradingbot.ui.screens

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.privilia.tradingbot.AppTestBase
import com.privilia.tradingbot.TestBackend.OWNER
import com.privilia.tradingbot.TestBackend.OWNER_PASSWORD
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The Admin tab's jobs through the real app against the stand-in. */
class AdminTabTest : AppTestBase() {
    private val adminTab = hasText("Admin") and hasClickAction()
    private val list get() = rule.onNode(hasScrollToNodeAction())

    /** A node inside the user card titled [user]. */
    private fun inCard(user: String, m: SemanticsMatcher) = m and hasAnyAncestor(hasAnyChild(hasText(user)))
    private fun button(text: String) = hasText(text) and hasClickAction()

    private fun scrollTo(m: SemanticsMatcher) {
        rule.waitUntil(15_000) { runCatching { list.performScrollToNode(m) }.isSuccess }
    }

    private fun tap(m: SemanticsMatcher) {
        scrollTo(m)
        rule.onNode(m).performClick()
    }

    /** Waits for [m]; the query also runs the main looper, where the app's loaders finish. */
    private fun waitFor(m: SemanticsMatcher) {
        rule.waitUntil(15_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun logout() {
        rule.onNodeWithContentDescription("Ausloggen").performClick()
        waitForText("Einloggen")
    }

    /** Logs in as the owner and opens the Admin tab; five extra accounts keep the user list collapsed. */
    private fun ownerOpensAdmin() {
        repeat(5) { newUser("pad") }
        login(OWNER, OWNER_PASSWORD)
        waitFor(adminTab) // the admin flag arrives with the first status load
        rule.onNode(adminTab).performClick()
        // The login's first refresh ran before the admin flag was known; the next one (auto or by
        // hand) loads the overview.
        rule.onNodeWithContentDescription("Aktualisieren").performClick()
    }

    @Test
    fun ownerSeesOverviewAndDeletesAUserOnlyAfterConfirming() {
        ownerOpensAdmin()
        val (user, _) = newUser("del") // registered last, so beyond the first five
        rule.onNodeWithContentDescription("Aktualisieren").performClick() // the overview may predate it
        // Alerts: the fresh accounts lack Bitvavo keys; the summary counts the owner as admin.
        scrollTo(hasText("Nutzer ohne Bitvavo-API", substring = true))
        scrollTo(hasAnyChild(hasText("Admins")) and !hasAnyChild(hasText("0")))
        scrollTo(hasText("Aktuelle Probleme"))
        scrollTo(hasText("Systemaktivität"))
        assertTrue(runCatching { list.performScrollToNode(hasText(user)) }.isFailure)
        tap(button("Alle Nutzer anzeigen"))
        // The owner's (here also the own) card offers no delete.
        scrollTo(inCard(OWNER, hasText("Dieser Account ist Owner und bleibt immer Premium + Admin.")))
        rule.onNode(inCard(OWNER, hasText("Nutzer löschen"))).assertDoesNotExist()

        tap(inCard(user, button("Nutzer löschen")))
        rule.onNodeWithText("Abbrechen").performClick()
        rule.onNodeWithText("Löschen").assertDoesNotExist()
        tap(inCard(user, button("Nutzer löschen")))
        rule.onNodeWithText("Löschen").performClick()
        rule.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText(user)) }.isFailure }
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Benutzer $user gelöscht" }
    }

    @Test
    fun planChangeShowsOnTheCardAndAtTheUsersNextLogin() {
        val (user, password) = newUser("plan")
        ownerOpensAdmin()
        tap(button("Alle Nutzer anzeigen"))
        tap(inCard(user, button("Pro")))
        scrollTo(inCard(user, button("Pro (aktiv)")))
        logout()
        login(user, password)
        waitForText("$user · Pro")
    }

    @Test
    fun adminRightsShowAtTheNextLoginAndKeepThePlan() {
        val (user, password) = newUser("adm")
        ownerOpensAdmin()
        tap(button("Alle Nutzer anzeigen"))
        tap(inCard(user, button("Premium")))
        scrollTo(inCard(user, button("Premium (aktiv)")))
        tap(inCard(user, button("Adminrechte geben")))
        scrollTo(inCard(user, button("Admin entfernen")))
        logout()

        login(user, password)
        waitForText("$user · Premium")
        waitFor(adminTab)
        rule.onNode(adminTab).performClick()
        rule.onNodeWithContentDescription("Aktualisieren").performClick() // as for the owner: loads the overview
        tap(button("Alle Nutzer anzeigen"))
        // The own card offers no delete either; taking the own rights works like the owner's toggle.
        scrollTo(inCard(user, hasText("Das aktuell eingeloggte Admin-Konto kann in der App nicht gelöscht werden.")))
        rule.onNode(inCard(user, hasText("Nutzer löschen"))).assertDoesNotExist()
        tap(inCard(user, button("Admin entfernen")))
        rule.waitUntil(15_000) { rule.onAllNodes(adminTab).fetchSemanticsNodes().isEmpty() }
        logout()

        login(user, password)
        waitForText("$user · Premium") // plan and admin flag arrive together
        rule.onNode(adminTab).assertDoesNotExist()
    }
}
