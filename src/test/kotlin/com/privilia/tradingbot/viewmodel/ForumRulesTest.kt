package com.privilia.tradingbot.viewmodel

import com.privilia.tradingbot.data.ApiService
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.idleUntil
import com.privilia.tradingbot.model.ForumCreateResponse
import com.privilia.tradingbot.model.ForumPostsResponse
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainViewModel's forum rules: the write checks and which category ends up active. */
@RunWith(RobolectricTestRunner::class)
class ForumRulesTest {
    /** Each API call as its method name and arguments (without the continuation). */
    private val calls = CopyOnWriteArrayList<List<Any?>>()
    @Volatile private var serverCategory = ""

    private val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
        val answered = serverCategory // read before the call is seen, so a test's later change cannot reach it
        calls += listOf(m.name) + args.dropLast(1)
        when (m.name) {
            // The login check never answers, so it resets no state while a test runs.
            "checkLogin" -> COROUTINE_SUSPENDED
            "createForumPost" -> ForumCreateResponse(success = true, message = "Beitrag veröffentlicht")
            "getForumPosts" -> ForumPostsResponse(success = true, category = answered)
            else -> throw IllegalStateException("not faked: ${m.name}")
        }
    } as ApiService

    private val vm = MainViewModel(TradingRepository(api))

    private fun sent(name: String) = calls.filter { it[0] == name }

    @Test
    fun titleAndBodyAreTrimmedAndTheBodyNeedsTenCharacters() {
        vm.createForumPost("  ", "Genug Text hier", "feedback", "public")
        assertEquals("Bitte einen Titel eingeben", vm.error.value)
        vm.createForumPost("Titel", "  123456789  ", "feedback", "public")
        assertEquals("Bitte etwas mehr Text schreiben", vm.error.value)
        assertEquals(emptyList<Any>(), sent("createForumPost"))

        vm.createForumPost(" Titel ", " 1234567890\n", "feedback", "premium")
        idleUntil { vm.toast.value != null }
        assertEquals(listOf(listOf("createForumPost", "Titel", "1234567890", "feedback", "premium")), sent("createForumPost"))
        assertEquals("Beitrag veröffentlicht", vm.toast.value)
        // After a post the list reloads in its category; a blank answer keeps the asked one.
        idleUntil { vm.forumCategory.value == "feedback" }
        assertEquals(listOf("getForumPosts", 60, "feedback"), sent("getForumPosts").single())
    }

    @Test
    fun blankCategoryIsStoredAsAllAndTheServersCategoryWins() {
        vm.setForumCategory(" ")
        assertEquals("all", vm.forumCategory.value)
        idleUntil { sent("getForumPosts").isNotEmpty() }
        assertEquals(listOf("getForumPosts", 60, "all"), sent("getForumPosts").last())

        serverCategory = "allgemein"
        vm.setForumCategory("feedback")
        idleUntil { vm.forumCategory.value == "allgemein" }
        assertEquals(listOf("getForumPosts", 60, "feedback"), sent("getForumPosts").last())
    }
}
