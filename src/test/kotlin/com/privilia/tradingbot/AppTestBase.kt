package com.privilia.tradingbot

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.privilia.tradingbot.data.ApiClient
import com.privilia.tradingbot.stub.StubBackend
import com.privilia.tradingbot.ui.AppTab
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the UI tests: the real MainActivity under Robolectric against the backend stand-in, with a fresh
 * (logged-out) cookie jar for every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Polls the Compose tree: the app's HTTP calls run on IO threads that Compose idling does not track. */
    protected fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        rule.waitUntil(timeoutMs) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Logs in through LoginScreen as a user does and waits for the tab bar. */
    protected fun login(username: String, password: String) {
        waitForText("Einloggen")
        rule.onNodeWithText("Benutzername").performTextInput(username)
        rule.onNodeWithText("Passwort").performTextInput(password)
        rule.onNodeWithText("Einloggen").performClick()
        waitForText(AppTab.Account.label)
    }

    /** A fresh account registered over the stand-in's HTTP API (not logged in in the app): name to password. */
    protected fun newUser(prefix: String = "user"): Pair<String, String> = TestBackend.newUser(prefix)
}

/** Starts the stand-in (once per JVM) before the activity starts, and clears the app's session cookies. */
class BackendRule : TestRule {
    override fun apply(base: Statement, description: Description) =
        object : Statement() {
            override fun evaluate() {
                TestBackend.start()
                ApiClient.cookieJar.clear()
                base.evaluate()
            }
        }
}

object TestBackend {
    /** Seeded owner admin on the premium plan (stubs/seed.json). */
    const val OWNER = "owner"
    const val OWNER_PASSWORD = "owner-pass-2026"

    /** Seeded demo user on basic: Bitvavo keys, EUR + BTC/ETH/SOL, two bots (one with an error log), 13 trades. */
    const val DEMO = "demo"
    const val DEMO_PASSWORD = "demo-pass-2026"

    val baseUrl: String get() = start()

    /** Starts the stand-in once per JVM and sets tradingbot.baseUrl, which ApiClient reads when first used. */
    fun start(): String = StubBackend.startOnce()

    fun newUser(prefix: String = "user"): Pair<String, String> {
        val user = prefix + System.nanoTime().toString(36)
        val answer = post("api/register", mapOf("username" to user, "password" to "secret-123"))
        check("\"success\":true" in answer) { answer }
        return user to "secret-123"
    }

    /**
     * Sends [fields] form-encoded to [path] (any route: the stand-in does not check the method), first logged in
     * as [asUser] when given, and returns the JSON body. E.g. post("api/admin/update-user-access",
     * mapOf("username" to name, "pricing_plan" to "pro"), OWNER, OWNER_PASSWORD).
     */
    fun post(path: String, fields: Map<String, String> = emptyMap(), asUser: String? = null, password: String = ""): String {
        val cookie = asUser?.let { send("api/login", mapOf("username" to it, "password" to password), null).second }
        return send(path, fields, cookie).first
    }

    private fun send(path: String, fields: Map<String, String>, cookie: String?): Pair<String, String?> {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        cookie?.let { c.setRequestProperty("Cookie", it) }
        c.outputStream.use { out ->
            out.write(fields.entries.joinToString("&") { (k, v) -> "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}" }.toByteArray())
        }
        val body = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().use { it.readText() }
        return body to c.getHeaderField("Set-Cookie")?.substringBefore(';')
    }
}

/**
 * For view-model tests without the UI: runs the main looper until [done], since the repository
 * answers on IO threads and the view model resumes on the main thread.
 */
fun idleUntil(done: () -> Boolean) {
    repeat(3000) { // about 30 s: a loaded machine may keep the IO threads waiting
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("state not reached")
}
