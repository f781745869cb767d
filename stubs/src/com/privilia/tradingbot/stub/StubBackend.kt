// Stand-in for the platform backend (not the real server): serves the api/ paths of ApiService on
// 127.0.0.1 and computes every answer from in-memory state, seeded from stubs/seed.json or the file
// named by the system property tradingbot.seed. Nothing is traded and billing is not real.
package com.privilia.tradingbot.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.MathContext
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.random.Random

/** Seed and state types; property names are the JSON keys of the seed file and of the answers. */
class Plan(
    val code: String = "", val name: String = "", val price_label: String = "-", val description: String = "",
    val max_bots: Int? = null, val allow_auto_mode: Boolean = false, val advanced_stats: Boolean = false,
    val priority_support: Boolean = false, val paypal_enabled: Boolean = false,
    val feature_list: List<String> = emptyList(), val badge_tone: String = "basic",
)
class Category(val code: String = "", val label: String = "", val description: String = "")
class Trade(
    val market: String = "", val side: String = "", val price: Double = 0.0, val amount: Double = 0.0,
    val source: String = "bot", val ago_hours: Double = 0.0, var created_at: String = "",
)
class Post(
    var id: Int = 0, val username: String = "", val title: String = "", val body: String = "",
    val category: String = "allgemein", val visibility: String = "public", val ago_hours: Double = 0.0,
    var created_at: String = "", val status: String = "open", var updated_at: String = created_at,
)
class SeedUser(
    val username: String = "", val password: String = "", val plan: String = "basic", val is_admin: Boolean = false,
    val is_owner: Boolean = false, val api_key: String? = null,
    val wallet: Map<String, Double> = emptyMap(), val bots: List<Map<String, Any?>> = emptyList(),
    val trades: List<Trade> = emptyList(),
)
class Seed(
    val price_jitter_percent: Double = 0.0, val plans: List<Plan> = emptyList(), val markets: Map<String, Double> = emptyMap(),
    val forum_categories: List<Category> = emptyList(), val users: List<SeedUser> = emptyList(),
    val forum_posts: List<Post> = emptyList(),
)

class User(val name: String, val password: String, var plan: String, var admin: Boolean, val owner: Boolean) {
    val createdAt = stamp()
    var planUpdatedAt: String? = null
    var apiKey: String? = null
    val wallet = linkedMapOf<String, Double>()
    val bots = mutableListOf<Bot>()
    val trades = mutableListOf<Trade>()
}

/** A bot's settings under the JSON keys of BotItem, plus its runtime log (oldest first). */
class Bot(val id: Int, val createdAt: String) {
    val f = LinkedHashMap<String, Any>(BOT_DEFAULTS)
    val logs = mutableListOf<Map<String, Any?>>()
    val enabled get() = f["enabled"] == true
    val failing get() = logs.lastOrNull()?.get("success") == 0
}

/** The settings a bot form may send with their defaults; the default's type is the stored type. */
val BOT_DEFAULTS: Map<String, Any> = linkedMapOf(
    "market" to "BTC-EUR", "enabled" to true, "strategy" to "swing", "trade_amount_eur" to 25.0,
    "take_profit_percent" to 2.0, "stop_loss_percent" to 1.5, "use_real_orders" to 0, "auto_mode_enabled" to 0,
    "trailing_sell_enabled" to 1, "trailing_sell_start_percent" to 2.5, "trailing_sell_drop_percent" to 1.0,
    "grid_profit_target_percent" to 1.6, "grid_rebuy_drop_percent" to 1.1, "grid_partial_sell_percent" to 50.0,
    "grid_fee_buffer_percent" to 0.5, "grid_entry_dip_percent" to 0.7, "volume_lookback_candles" to 20,
    "volume_spike_multiplier" to 1.9, "volume_min_price_move_percent" to 0.4, "volume_min_quote_volume_eur" to 8000.0,
    "volume_cooldown_minutes" to 45,
)
private val STRATEGIES = setOf("swing", "grid", "volume")
/** Plans whose users may read and write premium forum posts. */
private val PREMIUM_FORUM_PLANS = setOf("pro", "premium")
private const val COOKIE = "tb_session"
private val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** Server time as "2026-12-18 12:30:00", [agoHours] before now. */
fun stamp(agoHours: Double = 0.0): String = LocalDateTime.now().minusSeconds((agoHours * 3600).toLong()).format(TS)
private fun r2(d: Double) = Math.round(d * 100) / 100.0
private fun sig(d: Double) = BigDecimal(d).round(MathContext(8)).toDouble()
private fun plain(d: Double) = BigDecimal(d).round(MathContext(8)).stripTrailingZeros().toPlainString()
private fun ok(vararg kv: Pair<String, Any?>) = mapOf("success" to true, *kv)
private fun err(msg: String) = mapOf("success" to false, "error" to msg)
private fun maxBotsLabel(n: Int?) = n?.let { if (it == 1) "1 Bot" else "$it Bots" } ?: "Unbegrenzt"

class StubBackend(seedFile: File = File(System.getProperty("tradingbot.seed") ?: "stubs/seed.json")) {
    private val gson = Gson()
    private val seed: Seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val plans = seed.plans.associateBy { it.code }
    private val prices = seed.markets.toMutableMap()
    private val users = linkedMapOf<String, User>() // lower-case name -> user
    private val sessions = mutableMapOf<String, String>() // cookie value -> lower-case name
    private val posts = mutableListOf<Post>()
    private var nextId = 1

    init {
        seed.users.forEach { s ->
            val u = User(s.username, s.password, s.plan, s.is_admin, s.is_owner)
            u.apiKey = s.api_key
            u.wallet.putAll(s.wallet)
            s.bots.forEach { m ->
                val b = Bot(nextId++, stamp((m["ago_hours"] as? Double) ?: 0.0))
                botFields(m.mapValues { it.value.toString() }, b.f)?.let { error("seed bot: $it") }
                @Suppress("UNCHECKED_CAST")
                (m["logs"] as? List<Map<String, Any?>>)?.forEach {
                    log(b, "${it["status_key"]}", "${it["status_message"]}", (it["success"] as Double).toInt(), it["ago_hours"] as Double, "bot")
                }
                u.bots += b
            }
            s.trades.forEach { it.created_at = stamp(it.ago_hours) }
            u.trades += s.trades
            users[u.name.lowercase()] = u
        }
        seed.forum_posts.sortedByDescending { it.ago_hours }.forEach {
            it.id = nextId++
            it.created_at = stamp(it.ago_hours)
            it.updated_at = it.created_at
            posts += it
        }
    }

    /** Listens on a free port of 127.0.0.1 and returns the base URL ("http://127.0.0.1:PORT/"). */
    fun start(): String {
        lateinit var server: HttpServer
        // Created on a daemon thread, so the server's dispatcher thread is a daemon and never keeps the JVM alive.
        thread(isDaemon = true) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { handle(it) }
            server.start()
        }.join()
        return "http://127.0.0.1:${server.address.port}/"
    }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            synchronized(this) { route(ex) }
        } catch (e: Exception) {
            500 to err(e.toString())
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun route(ex: HttpExchange): Pair<Int, Any> {
        val path = ex.requestURI.path.removePrefix("/")
        val p = form(ex.requestURI.rawQuery) + form(ex.requestBody.readBytes().decodeToString())
        val token = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=')
        val me = token?.let { sessions[it] }?.let { users[it] }
        when (path) {
            "api/login" -> {
                val u = users[p["username"].orEmpty().trim().lowercase()]
                if (u == null || u.password != p["password"]) return 200 to err("Benutzername oder Passwort falsch")
                val t = UUID.randomUUID().toString()
                sessions[t] = u.name.lowercase()
                ex.responseHeaders.add("Set-Cookie", "$COOKIE=$t; Path=/; HttpOnly")
                return 200 to ok("username" to u.name, "message" to "Login erfolgreich")
            }
            "api/register" -> return 200 to register(p["username"].orEmpty().trim(), p["password"].orEmpty())
            "api/check-login" -> return 200 to (me?.let {
                mapOf("loggedIn" to true, "username" to it.name, "isAdmin" to it.admin, "pricingPlan" to it.plan,
                    "planName" to plan(it).name, "planPriceLabel" to plan(it).price_label)
            } ?: mapOf("loggedIn" to false))
            "api/logout" -> {
                token?.let { sessions.remove(it) }
                return 200 to ok("message" to "Ausgeloggt")
            }
        }
        val u = me ?: return 401 to err("Nicht eingeloggt")
        if (path.startsWith("api/admin/") && !u.admin) return 403 to err("Nur für Admins")
        return 200 to when (path) {
            "api/status" -> status(u)
            "api/balance" -> if (u.apiKey == null) err("Keine Bitvavo-API-Keys hinterlegt") else ok("data" to u.wallet.map { (sym, amt) ->
                mapOf("symbol" to sym, "available" to plain(amt), "value_eur" to r2(amt * eur(sym)))
            })
            "api/prices" -> ok("prices" to prices.keys.map { mapOf("market" to it, "price" to prices[it], "change_percent" to change(it)) }) +
                listOf("BTC", "LINK", "SOL", "PEPE").associateWith { s -> prices["$s-EUR"]?.let(::plain) ?: "-" }
            "api/trades" -> ok("trades" to u.trades.sortedBy { it.created_at }.map(::json), "profit" to r2(realized(u.trades).sumOf { it.second }))
            "api/bot-markets" -> ok("items" to u.bots.map(::botJson))
            "api/check-bitvavo" -> ok("connected" to (u.apiKey != null))
            "api/save-bitvavo" -> {
                val key = p["apiKey"].orEmpty().trim()
                val secret = p["apiSecret"].orEmpty().trim()
                // The key is only checked for being non-blank and then stored. The secret is
                // dropped, and Bitvavo is never contacted. So a wrong key is accepted here, and
                // check-bitvavo later reports connected only because a key was saved.
                if (key.isEmpty() || secret.isEmpty()) err("Bitte API-Key und Secret eingeben")
                else ok("message" to "Bitvavo verbunden").also { u.apiKey = key }
            }
            "api/markets" -> ok("markets" to prices.keys.map {
                mapOf("market" to it, "base" to it.substringBefore('-'), "quote" to it.substringAfter('-'), "status" to "trading")
            }, "count" to prices.size)
            "api/market-snapshot" -> snapshot(p["market"].orEmpty().trim().uppercase())
            "api/performance" -> performance(u)
            "api/market-performance" -> ok("items" to marketPerformance(u))
            "api/performance-history" -> {
                var total = 0.0
                // One point per trading day: the realized profit summed up to and including that day.
                ok("history" to realized(u.trades).groupBy { it.first.created_at.take(10) }.toSortedMap().map { (day, l) ->
                    total += l.sumOf { it.second }
                    mapOf("date" to day, "profit" to r2(total))
                })
            }
            "api/add-bot-market" -> addBot(u, p)
            "api/update-bot-market" -> u.bots.find { it.id == p["id"]?.toIntOrNull() }?.let { b ->
                botFields(p, b.f)?.let(::err) ?: ok("message" to "Bot aktualisiert").also { log(b, "updated", "Einstellungen gespeichert", 1) }
            } ?: err("Bot nicht gefunden")
            "api/toggle-bot" -> u.bots.find { it.id == p["id"]?.toIntOrNull() }?.let { b ->
                val on = p["enabled"] == "1" || p["enabled"] == "true"
                // Toggling only flips the stored flag and appends a log entry. No bot ever runs,
                // so trades and error logs change only through the seed.
                b.f["enabled"] = on
                log(b, if (on) "started" else "paused", if (on) "Bot gestartet" else "Bot pausiert", 1)
                ok("message" to if (on) "Bot gestartet" else "Bot pausiert")
            } ?: err("Bot nicht gefunden")
            "api/delete-bot-market" ->
                if (u.bots.removeIf { it.id == p["id"]?.toIntOrNull() }) ok("message" to "Bot gelöscht") else err("Bot nicht gefunden")
            "api/pricing" -> ok("current_access" to access(u), "usage" to usage(u), "billing" to null,
                "plans" to seed.plans.map { pl ->
                    gson.toJsonTree(pl).asJsonObject.apply {
                        addProperty("max_bots_label", maxBotsLabel(pl.max_bots))
                        addProperty("is_current", pl.code == u.plan)
                    }
                })
            "api/onboarding-status" -> onboarding(u)
            "api/forum-posts" -> forumPosts(u, p["category"], p["limit"]?.toIntOrNull() ?: 60)
            "api/forum-posts/create" -> createPost(u, p)
            "api/admin/overview" -> adminOverview()
            "api/admin/update-user-access" -> updateAccess(p)
            "api/admin/delete-user" -> deleteUser(u, p["username"].orEmpty())
            else -> return 404 to err("Unbekannter Pfad: $path")
        }
    }

    private fun plan(u: User) = plans[u.plan] ?: seed.plans.first()
    private fun eur(symbol: String) = if (symbol == "EUR") 1.0 else prices["$symbol-EUR"] ?: 0.0
    private fun change(m: String) = "%+.2f%%".format(Locale.US, (prices.getValue(m) / seed.markets.getValue(m) - 1) * 100)

    /** Every account starts on the unpaid basic plan; name (3+) and password (6+) follow the app's rules. */
    private fun register(name: String, password: String) = when {
        name.length < 3 -> err("Benutzername muss mindestens 3 Zeichen haben")
        password.length < 6 -> err("Passwort muss mindestens 6 Zeichen haben")
        name.lowercase() in users -> err("Benutzername ist bereits vergeben")
        else -> ok("username" to name, "message" to "Konto erstellt").also {
            users[name.lowercase()] = User(name, password, "basic", admin = false, owner = false)
        }
    }

    /** The price moves by up to price_jitter_percent per request and stays within 5 % of the seeded price. */
    private fun snapshot(m: String): Map<String, Any?> {
        val base = seed.markets[m] ?: return err("Unbekannter Markt: $m")
        val j = seed.price_jitter_percent / 100
        // Prices here are a random walk, not live market data. Each snapshot multiplies the stored
        // price by a random factor within ±price_jitter_percent, keeps the result within 95–105 %
        // of the seeded price, and rounds it to 8 significant digits. Example: with 2 % jitter and
        // a seed of 100.0, one request gives a price between 98.0 and 102.0. Repeated requests can
        // drift the price, but it never passes 105.0.
        val price = sig((prices.getValue(m) * (1 + Random.nextDouble(-j, j + 1e-12))).coerceIn(base * 0.95, base * 1.05))
        prices[m] = price
        val spread = price * 0.0004
        return ok("snapshot" to mapOf("market" to m, "price" to plain(price), "bid" to plain(price - spread / 2),
            "ask" to plain(price + spread / 2), "spread" to plain(spread), "spreadPercent" to 0.04, "status" to "trading"))
    }

    private fun status(u: User): Map<String, Any?> {
        val bot = (u.bots.firstOrNull { it.enabled } ?: u.bots.firstOrNull())?.f
        val today = realized(u.trades).filter { it.first.created_at.startsWith(stamp().take(10)) }
        return mapOf("botStatus" to if (u.bots.any { it.enabled }) "Running" else "Offline",
            "profitToday" to r2(today.sumOf { it.second }), "tradesToday" to today.size, "strategy" to (bot?.get("strategy") ?: ""),
            "username" to u.name, "isAdmin" to u.admin, "pricingPlan" to u.plan, "planName" to plan(u).name,
            "takeProfitPercent" to bot?.get("take_profit_percent"), "stopLossPercent" to bot?.get("stop_loss_percent"),
            "useRealOrders" to bot?.get("use_real_orders"), "trailingSellEnabled" to bot?.get("trailing_sell_enabled"),
            "trailingSellStartPercent" to bot?.get("trailing_sell_start_percent"),
            "trailingSellDropPercent" to bot?.get("trailing_sell_drop_percent"))
    }

    /**
     * Each trade with the profit it realized: a sell books (price - average buy price) on the amount still held;
     * buys book 0. Example: buy 2 @ 100, buy 2 @ 110, sell 3 @ 120 -> 3 * (120 - 105) = 45.
     */
    private fun realized(trades: List<Trade>): List<Pair<Trade, Double>> {
        val held = mutableMapOf<String, Pair<Double, Double>>() // market -> amount, cost
        return trades.sortedBy { it.created_at }.map { t ->
            val (amount, cost) = held[t.market] ?: (0.0 to 0.0)
            if (t.side == "buy") {
                held[t.market] = amount + t.amount to cost + t.amount * t.price
                t to 0.0
            } else {
                val q = minOf(t.amount, amount)
                val avg = if (amount > 0) cost / amount else 0.0
                held[t.market] = amount - q to cost - q * avg
                t to q * (t.price - avg)
            }
        }
    }

    /** Per market, best realized profit first. */
    private fun marketPerformance(u: User) = realized(u.trades).groupBy { it.first.market }.map { (m, l) ->
        mapOf("market" to m, "buys" to l.count { it.first.side == "buy" }, "sells" to l.count { it.first.side != "buy" },
            "realized_profit" to r2(l.sumOf { it.second }))
    }.sortedByDescending { it["realized_profit"] as Double }

    private fun performance(u: User): Map<String, Any?> {
        val items = marketPerformance(u)
        val coin = { i: Map<String, Any>? -> i?.let { mapOf("market" to it["market"], "profit" to it["realized_profit"]) } }
        return ok("total_buys" to u.trades.count { it.side == "buy" }, "total_sells" to u.trades.count { it.side != "buy" },
            "realized_profit" to r2(items.sumOf { it["realized_profit"] as Double }), "markets_traded" to items.size,
            "top_coin" to coin(items.firstOrNull()), "worst_coin" to coin(items.lastOrNull()), "top_markets" to items.take(5))
    }

    /**
     * Checks and converts the known bot fields of [p] to the stored types; writes them into [into] only if all
     * are valid, else returns the error.
     */
    private fun botFields(p: Map<String, String>, into: MutableMap<String, Any>): String? {
        val changes = BOT_DEFAULTS.keys.filter { it in p }.associateWith { k ->
            val raw = p.getValue(k).trim()
            val def = BOT_DEFAULTS.getValue(k)
            when {
                k == "market" -> raw.uppercase().takeIf { it in prices }
                k == "strategy" -> raw.takeIf { it in STRATEGIES }
                def is Boolean -> raw == "1" || raw == "true"
                def is Int -> raw.toDoubleOrNull()?.toInt()
                else -> raw.toDoubleOrNull()
            } ?: return "Ungültiger Wert für $k: '$raw'"
        }
        into.putAll(changes)
        return null
    }

    /** New bots count against the plan's bot limit (none for unlimited plans). */
    private fun addBot(u: User, p: Map<String, String>): Map<String, Any?> {
        val limit = plan(u).max_bots
        if (limit != null && u.bots.size >= limit) return err("Bot-Limit deines Pakets erreicht (${maxBotsLabel(limit)})")
        val b = Bot(nextId++, stamp())
        botFields(p, b.f)?.let { nextId--; return err(it) }
        u.bots += b
        log(b, "created", "Bot angelegt", 1)
        return ok("message" to "Bot erstellt", "id" to b.id)
    }

    private fun log(b: Bot, key: String, message: String, success: Int, agoHours: Double = 0.0, source: String = "app") {
        b.logs += mapOf("status_key" to key, "status_message" to message, "success" to success,
            "price" to prices[b.f["market"]], "run_source" to source, "created_at" to stamp(agoHours))
    }

    private fun botJson(b: Bot): Map<String, Any?> {
        val last = b.logs.lastOrNull()
        return b.f + mapOf("id" to b.id, "created_at" to b.createdAt, "recent_logs" to b.logs.takeLast(5).reversed(),
            "last_success_log" to b.logs.lastOrNull { it["success"] == 1 }, "last_error_log" to b.logs.lastOrNull { it["success"] == 0 },
            "last_run_status" to last?.get("status_key"), "last_run_message" to last?.get("status_message"),
            "last_run_success" to last?.get("success"), "last_run_price" to last?.get("price"), "last_run_at" to last?.get("created_at"))
    }

    private fun access(u: User) = plan(u).let { pl ->
        mapOf("username" to u.name, "plan_code" to pl.code, "plan_name" to pl.name, "price_label" to pl.price_label,
            "description" to pl.description, "max_bots" to pl.max_bots, "max_bots_label" to maxBotsLabel(pl.max_bots),
            "is_admin" to u.admin, "is_owner" to u.owner, "pricing_updated_at" to u.planUpdatedAt, "created_at" to u.createdAt,
            "features" to mapOf("allow_auto_mode" to pl.allow_auto_mode, "advanced_stats" to pl.advanced_stats,
                "priority_support" to pl.priority_support))
    }

    private fun usage(u: User) = plan(u).let { pl ->
        mapOf("bot_count" to u.bots.size, "slots_left" to pl.max_bots?.let { (it - u.bots.size).coerceAtLeast(0) },
            "max_bots" to pl.max_bots, "max_bots_label" to maxBotsLabel(pl.max_bots),
            "has_unlimited_bots" to (pl.max_bots == null), "can_use_auto_mode" to pl.allow_auto_mode)
    }

    /** Steps: account, Bitvavo keys, a first bot, a running bot; the next action is the first open step. */
    private fun onboarding(u: User): Map<String, Any?> {
        val keys = u.apiKey != null
        val active = u.bots.count { it.enabled }
        val real = u.bots.count { it.f["use_real_orders"] == 1 }
        val pl = plan(u)
        val steps = listOf(
            listOf("account", "Konto anlegen", "Dein Zugang ist eingerichtet.", true),
            listOf("api_keys", "Bitvavo verbinden", "Hinterlege unter Konto API-Key und Secret.", keys),
            listOf("first_bot", "Ersten Bot anlegen", "Lege im Bots-Tab einen Markt mit Strategie an.", u.bots.isNotEmpty()),
            listOf("active_bot", "Bot starten", "Starte mindestens einen Bot.", active > 0),
        ).map { (key, label, text, done) -> mapOf("key" to key, "label" to label, "description" to text, "complete" to done) }
        val done = steps.count { it["complete"] == true }
        val next = steps.firstOrNull { it["complete"] == false }
        val (title, message) = when {
            !keys -> "Connect Bitvavo" to "Save your API key and secret under Konto to trade live."
            u.bots.isEmpty() -> "Create your first bot" to "Pick a market and a strategy in the Bots tab."
            active == 0 -> "Start a bot" to "All your bots are paused."
            pl.max_bots != null && u.bots.size >= pl.max_bots -> "${pl.name} plan limit reached" to "Upgrade to run more bots."
            else -> "You are live" to "$active of ${u.bots.size} bots running."
        }
        return ok("username" to u.name, "current_access" to access(u), "has_api_keys" to keys, "bot_count" to u.bots.size,
            "active_bot_count" to active, "real_bot_count" to real, "progress_percent" to done * 100 / steps.size,
            "completed_steps" to done, "total_steps" to steps.size, "steps" to steps,
            "next_action" to next?.let { it - "complete" + mapOf("target_section" to if (it["key"] == "api_keys") "settings" else "bots", "button_label" to it["label"]) },
            "title" to title, "message" to message,
            "details" to listOf("Plan: ${pl.name} (${maxBotsLabel(pl.max_bots)})", "Bots: ${u.bots.size} ($active active, $real real)",
                "Bitvavo: ${if (keys) "connected" else "not connected"}", "Trades: ${u.trades.size}"))
    }

    /** Premium posts are visible only to users of a premium-forum plan; an unknown category reads as "all". */
    private fun forumPosts(u: User, requested: String?, limit: Int): Map<String, Any?> {
        val premium = u.plan in PREMIUM_FORUM_PLANS
        val visible = posts.filter { premium || it.visibility != "premium" }
        val cat = requested?.takeIf { c -> seed.forum_categories.any { it.code == c } } ?: "all"
        val inCat = { c: String, post: Post -> c == "all" || post.category == c }
        return ok("posts" to visible.filter { inCat(cat, it) }.sortedByDescending { it.id }.take(limit).map(::json),
            "category" to cat, "categories" to seed.forum_categories.map { c ->
                mapOf("code" to c.code, "label" to c.label, "description" to c.description,
                    "count" to visible.count { inCat(c.code, it) }, "active" to (c.code == cat))
            }, "can_post_premium" to premium, "premium_locked" to !premium)
    }

    /** A seeded trade or post as the app reads it (the seed's ago_hours left out). */
    private fun json(o: Any) = gson.toJsonTree(o).asJsonObject.apply { remove("ago_hours") }

    private fun createPost(u: User, p: Map<String, String>): Map<String, Any?> {
        val title = p["title"].orEmpty().trim()
        val body = p["body"].orEmpty().trim()
        val cat = p["category"].orEmpty()
        val visibility = if (p["visibility"] == "premium") "premium" else "public"
        return when {
            title.isEmpty() -> err("Bitte einen Titel eingeben")
            body.length < 10 -> err("Bitte etwas mehr Text schreiben")
            cat == "all" || seed.forum_categories.none { it.code == cat } -> err("Unbekannte Kategorie: $cat")
            visibility == "premium" && u.plan !in PREMIUM_FORUM_PLANS -> err("Premium-Beiträge sind Pro- und Premium-Nutzern vorbehalten")
            else -> {
                val post = Post(nextId++, u.name, title, body, cat, visibility, created_at = stamp())
                posts += post
                ok("message" to "Beitrag veröffentlicht", "post" to json(post))
            }
        }
    }

    private fun adminOverview(): Map<String, Any?> {
        val all = users.values
        val bots = all.flatMap { it.bots }
        val dayAgo = stamp(24.0)
        val activity = all.flatMap { usr ->
            usr.bots.flatMap { b -> b.logs.asReversed().map { it + mapOf("username" to usr.name, "market" to b.f["market"], "strategy" to b.f["strategy"]) } }
        }.sortedByDescending { it["created_at"] as String }
        return ok(
            "summary" to mapOf("total_users" to all.size, "basic_users" to all.count { it.plan == "basic" },
                "pro_users" to all.count { it.plan == "pro" }, "premium_users" to all.count { it.plan == "premium" },
                "admin_users" to all.count { it.admin }, "total_bots" to bots.size, "active_bots" to bots.count { it.enabled },
                "paused_bots" to bots.count { !it.enabled }, "real_bots" to bots.count { it.f["use_real_orders"] == 1 },
                "error_bots" to bots.count { it.failing }, "trades_last_24h" to all.sumOf { it.trades.count { t -> t.created_at >= dayAgo } }),
            "users" to all.map { usr ->
                val pl = plan(usr)
                mapOf("username" to usr.name, "created_at" to usr.createdAt, "pricing_plan" to usr.plan, "plan_name" to pl.name,
                    "plan_price_label" to pl.price_label, "max_bots" to pl.max_bots, "max_bots_label" to maxBotsLabel(pl.max_bots),
                    "is_admin" to usr.admin, "is_owner" to usr.owner, "pricing_updated_at" to usr.planUpdatedAt,
                    "has_api_keys" to if (usr.apiKey != null) 1 else 0, "bot_count" to usr.bots.size,
                    "active_bot_count" to usr.bots.count { it.enabled }, "real_bot_count" to usr.bots.count { it.f["use_real_orders"] == 1 },
                    "bot_error_count" to usr.bots.count { it.failing },
                    "last_bot_activity_at" to usr.bots.flatMap { it.logs }.maxOfOrNull { it["created_at"] as String },
                    "allow_auto_mode" to pl.allow_auto_mode, "advanced_stats" to pl.advanced_stats, "trade_count" to usr.trades.size)
            },
            "recent_activity" to activity.take(10), "recent_errors" to activity.filter { it["success"] == 0 }.take(10))
    }

    /** Reads pricing_plan / is_admin (or the camelCase pair); the owner's plan and admin flag are fixed. */
    private fun updateAccess(p: Map<String, String>): Map<String, Any?> {
        val target = users[p["username"].orEmpty().lowercase()] ?: return err("Benutzer nicht gefunden")
        val planCode = p["pricing_plan"] ?: p["pricingPlan"] ?: target.plan
        val admin = (p["is_admin"] ?: p["isAdmin"])?.let { it == "1" || it == "true" } ?: target.admin
        return when {
            planCode !in plans -> err("Unbekanntes Paket: $planCode")
            target.owner && (planCode != target.plan || !admin) -> err("Das Owner-Konto kann nicht geändert werden")
            else -> ok("message" to "Benutzer aktualisiert").also {
                if (planCode != target.plan) target.planUpdatedAt = stamp()
                target.plan = planCode
                target.admin = admin
            }
        }
    }

    /** Neither the owner nor oneself can be deleted; the user's sessions end with the account. */
    private fun deleteUser(me: User, name: String): Map<String, Any?> {
        val key = name.trim().lowercase()
        val target = users[key] ?: return err("Benutzer nicht gefunden")
        return when {
            target.owner -> err("Das Owner-Konto kann nicht gelöscht werden")
            target === me -> err("Du kannst dein eigenes Konto nicht löschen")
            else -> ok("message" to "Benutzer ${target.name} gelöscht").also {
                users.remove(key)
                sessions.values.removeAll { it == key }
            }
        }
    }

    companion object {
        /**
         * Starts the stand-in once per JVM and returns its base URL, also set as the system property
         * tradingbot.baseUrl that ApiClient reads. Robolectric loads this class again in each sandbox, so the
         * JVM-wide property (not a static field) marks a running server.
         */
        fun startOnce(): String = synchronized(System.getProperties()) {
            System.getProperty("tradingbot.baseUrl") ?: StubBackend().start().also { System.setProperty("tradingbot.baseUrl", it) }
        }
    }
}
