package com.privilia.tradingbot

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.privilia.tradingbot.data.ApiClient
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.ui.AppTab
import com.privilia.tradingbot.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Start, login, register, logout and refresh from the app's start, against the backend stand-in. */
class AppShellTest : AppTestBase() {
    /**
     * Read through a getter, so each use asks the provider again; it returns the MainViewModel
     * already stored for the activity instead of creating another.
     */
    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * Only the latest toast counts, so a toast shown and then replaced between polls is missed;
     * waitForIdle in each poll lets pending UI work post it.
     */
    private fun waitForToast(text: String) = rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun startShowsLoginThenRestoresALiveSession() {
        waitForText("Einloggen")
        val (name, password) = newUser("start")
        // A session made outside the screens (same cookie jar) is picked up by the start's login check.
        runBlocking { TradingRepository().login(name, password) }
        rule.runOnUiThread { vm.checkLogin() }
        waitForText("Dashboard")
        waitForText("$name · Basic")
    }

    @Test
    fun loginReportsBlankFieldsAndTheServersErrorThenOpensTheTabs() {
        waitForText("Einloggen")
        rule.onNodeWithText("Einloggen").performClick()
        waitForText("Bitte Benutzername und Passwort eingeben")

        rule.onNodeWithText("Benutzername").performTextInput(TestBackend.DEMO)
        rule.onNodeWithText("Passwort").performTextInput("wrong-password")
        rule.onNodeWithText("Einloggen").performClick()
        waitForText("Benutzername oder Passwort falsch")

        // performTextReplacement swaps the wrong password for the right one; performTextInput
        // would append to it.
        rule.onNodeWithText("Passwort").performTextReplacement(TestBackend.DEMO_PASSWORD)
        rule.onNodeWithText("Einloggen").performClick()
        waitForText(AppTab.Account.label)
        waitForToast("Login erfolgreich")
        waitForText("Welcome, demo.")
    }

    @Test
    fun registerRejectsAShortNameThenCreatesTheAccountAndLogsIn() {
        waitForText("Registrieren")
        // A two-letter name stays under the three-character minimum; the retry keeps the same
        // password and only replaces the name.
        rule.onNodeWithText("Benutzername").performTextInput("ab")
        rule.onNodeWithText("Passwort").performTextInput("secret-123")
        // performScrollTo brings the button into view first, since the form scrolls and the button
        // can sit below the fields.
        rule.onNodeWithText("Registrieren").performScrollTo().performClick()
        waitForText("Benutzername muss mindestens 3 Zeichen haben")

        val name = "reg" + System.nanoTime().toString(36)
        rule.onNodeWithText("Benutzername").performTextReplacement(name)
        rule.onNodeWithText("Registrieren").performScrollTo().performClick()
        waitForText("$name · Basic", substring = true)
        waitForToast("Login erfolgreich")
    }

    @Test
    fun logoutFromTheTopBarEndsTheSession() {
        val (name, password) = newUser("out")
        login(name, password)
        rule.runOnUiThread { vm.saveBitvavo("", "") }
        waitForToast("Bitte API-Key und Secret eingeben")
        val url = TestBackend.baseUrl.toHttpUrl()
        // loadForRequest returns a new filtered list, so this copy keeps the session cookies after
        // logout clears the jar.
        val session = ApiClient.cookieJar.loadForRequest(url)
        rule.onNodeWithContentDescription("Ausloggen").performClick()
        waitForText("Einloggen")
        waitForToast("Ausgeloggt")
        rule.onNodeWithText("Bitte API-Key und Secret eingeben").assertDoesNotExist() // no leftover error
        assertFalse(runBlocking { TradingRepository().checkLogin() }.loggedIn)
        ApiClient.cookieJar.saveFromResponse(url, session) // the server ended the old session too
        assertFalse(runBlocking { TradingRepository().checkLogin() }.loggedIn)
    }

    @Test
    fun refreshFromTheTopBarShowsAChangeMadeOnTheServer() {
        val (name, password) = newUser("refresh")
        login(name, password)
        waitForText("Welcome, $name.")
        rule.onNodeWithText("LIVE BITVAVO").assertDoesNotExist()
        // post logs in on its own connection with its own cookie, so the keys change on the server
        // without touching the app's session.
        val answer = TestBackend.post("api/save-bitvavo", mapOf("apiKey" to "key-1", "apiSecret" to "secret-1"), name, password)
        assertEquals(true, answer.contains("\"success\":true"))
        rule.onNodeWithContentDescription("Aktualisieren").performClick()
        // Only the main looper runs meanwhile and the app's clock stands still, so the 8 s auto
        // refresh cannot be what brings the change.
        idleUntil { vm.bitvavoConnected.value }
        waitForText("LIVE BITVAVO")
    }
}
