/*
 * Tests MainViewModel's login and register handling against a reflection proxy of ApiService that
 * records each call and answers check-login, register and login. The first test checks that bad
 * input sets an error text without sending any request. It also checks that a failed login without
 * an error text shows the app's own message, and that a successful register is followed by a login
 * with the same credentials. The second test sends blank identity fields from check-login and
 * reads the defaults the view model falls back to.
 */
package com.privilia.tradingbot.viewmodel

import com.privilia.tradingbot.data.ApiService
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.idleUntil
import com.privilia.tradingbot.model.CheckLoginResponse
import com.privilia.tradingbot.model.LoginResponse
import com.privilia.tradingbot.model.RegisterResponse
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainViewModel's session rules: the login and register checks and the identity fallbacks. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    /**
     * Each call as its method name followed by its arguments, without the last one (the suspend
     * method's continuation).
     */
    private val calls = CopyOnWriteArrayList<List<Any?>>()
    /**
     * Set by the test thread and read by the proxy on the request's thread. It must be set before
     * the view model is built, since the login check starts then.
     */
    @Volatile private var checkLogin: CheckLoginResponse? = null

    private val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
        calls += listOf(m.name) + args.dropLast(1)
        // Login succeeds only when the second argument (the password) is "right-pass". The failing
        // answer carries no error text.
        when (m.name) {
            // Unanswered unless a test sets one, so the start's login check resets nothing meanwhile.
            "checkLogin" -> checkLogin ?: COROUTINE_SUSPENDED
            "register" -> RegisterResponse(success = true, message = "Konto angelegt")
            "login" -> if (args[1] == "right-pass") LoginResponse(success = true) else LoginResponse(success = false)
            else -> throw IllegalStateException("not faked: ${m.name}")
        }
    } as ApiService


    @Test
    fun loginAndRegisterChecksStopBeforeTheServer() {
        val vm = MainViewModel(TradingRepository(api))
        // A blank password counts as missing.
        vm.login("ana", " ")
        assertEquals("Bitte Benutzername und Passwort eingeben", vm.error.value)
        // "an" has 2 characters, one short of the minimum 3.
        vm.register("an", "right-pass")
        assertEquals("Benutzername muss mindestens 3 Zeichen haben", vm.error.value)
        // "12345" has 5 characters, one short of the minimum 6.
        vm.register("ana", "12345")
        assertEquals("Passwort muss mindestens 6 Zeichen haben", vm.error.value)
        // Waits for the start's check-login. That it is the only call recorded shows none of the
        // three rejected inputs reached the server.
        idleUntil { calls.isNotEmpty() }
        assertEquals(listOf("checkLogin"), calls.map { it[0] })

        // A failed login without an error text falls back to the app's own.
        vm.login("ana", "wrong-pass")
        idleUntil { vm.error.value == "Login fehlgeschlagen" }
        // A registered account logs in with the same credentials.
        vm.register("ana", "right-pass")
        // Register succeeds, and the view model then logs in, which sets isLoggedIn.
        idleUntil { vm.isLoggedIn.value }
        // The login that follows register is sent with the same name and password.
        assertEquals(listOf("login", "ana", "right-pass"), calls.last { it[0] == "login" })
        assertEquals("ana", vm.username.value)
    }

    @Test
    fun blankPlanFieldsFallBackToBasic() {
        // The user name is null, the plan code is blank and the plan name is null.
        checkLogin = CheckLoginResponse(loggedIn = true, username = null, pricingPlan = " ", planName = null)
        val vm = MainViewModel(TradingRepository(api))
        idleUntil { vm.isLoggedIn.value }
        // A null user name is shown as an empty string.
        assertEquals("", vm.username.value)
        // A blank plan code becomes "basic", and a null plan name becomes "Basic".
        assertEquals("basic", vm.planCode.value)
        assertEquals("Basic", vm.planName.value)
    }
}
