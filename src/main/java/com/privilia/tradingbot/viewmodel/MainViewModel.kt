/*
 * Holds one user session as read-only StateFlows, each backed by a private mutable flow, and fills
 * them from TradingRepository calls. Construction runs checkLogin. A logged-in answer, or a
 * successful login, loads the markets, runs refreshAll and starts a loop that repeats refreshAll
 * every 8 seconds. refreshAll runs its loaders in parallel under the refreshLoads supervisor, and
 * each loader catches its own failure, so one failed request leaves the other flows untouched.
 * User actions report their result through the single-slot toast and error flows, which the UI
 * empties with consumeToast and clearError.
 */
package com.privilia.tradingbot.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privilia.tradingbot.data.TradingRepository
import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.model.AdminUserItem
import com.privilia.tradingbot.model.BalanceItem
import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.model.BotItem
import com.privilia.tradingbot.model.CurrentAccess
import com.privilia.tradingbot.model.ForumCategoryItem
import com.privilia.tradingbot.model.ForumPostItem
import com.privilia.tradingbot.model.MarketItem
import com.privilia.tradingbot.model.MarketPerformanceItem
import com.privilia.tradingbot.model.OnboardingStatusResponse
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.model.PricingOverviewResponse
import com.privilia.tradingbot.model.SimpleResponse
import com.privilia.tradingbot.model.StatusResponse
import com.privilia.tradingbot.model.TradeItem
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The default argument builds a new TradingRepository for each instance that gets none. Every
 * network request in this class goes through repo.
 */
class MainViewModel(private val repo: TradingRepository = TradingRepository()) : ViewModel() {
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    private val _isAdmin = MutableStateFlow(false)
    val isAdmin: StateFlow<Boolean> = _isAdmin

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username

    /**
     * "basic" and "Basic" are also the fallbacks in applyIdentity and resetSessionState, so the
     * three places must be changed together.
     */
    private val _planCode = MutableStateFlow("basic")
    val planCode: StateFlow<String> = _planCode

    private val _planName = MutableStateFlow("Basic")
    val planName: StateFlow<String> = _planName

    private val _status = MutableStateFlow(StatusResponse())
    val status: StateFlow<StatusResponse> = _status

    private val _balance = MutableStateFlow<List<BalanceItem>>(emptyList())
    val balance: StateFlow<List<BalanceItem>> = _balance

    /**
     * Summed by repo.loadWalletTotal over only the balances that loadCoreBundle keeps, the ones
     * with a positive available amount.
     */
    private val _walletTotal = MutableStateFlow(0.0)
    val walletTotal: StateFlow<Double> = _walletTotal

    private val _prices = MutableStateFlow(PricesResponse())
    val prices: StateFlow<PricesResponse> = _prices

    private val _trades = MutableStateFlow<List<TradeItem>>(emptyList())
    val trades: StateFlow<List<TradeItem>> = _trades

    private val _performance = MutableStateFlow(PerformanceResponse())
    val performance: StateFlow<PerformanceResponse> = _performance

    private val _marketPerformance = MutableStateFlow<List<MarketPerformanceItem>>(emptyList())
    val marketPerformance: StateFlow<List<MarketPerformanceItem>> = _marketPerformance

    /**
     * One Float per profit entry of the performance history, in the order the server sends them.
     */
    private val _profitHistory = MutableStateFlow<List<Float>>(emptyList())
    val profitHistory: StateFlow<List<Float>> = _profitHistory

    private val _totalProfit = MutableStateFlow(0.0)
    val totalProfit: StateFlow<Double> = _totalProfit

    private val _bots = MutableStateFlow<List<BotItem>>(emptyList())
    val bots: StateFlow<List<BotItem>> = _bots

    private val _markets = MutableStateFlow<List<MarketItem>>(emptyList())
    val markets: StateFlow<List<MarketItem>> = _markets

    /**
     * Replaced by the first market of the sorted list when loadMarkets returns a list that lacks
     * the current selection.
     */
    private val _selectedChartMarket = MutableStateFlow("BTC-EUR")
    val selectedChartMarket: StateFlow<String> = _selectedChartMarket

    /**
     * A rolling window of at most 40 live prices, appended by refreshChart and emptied whenever
     * the chart market changes.
     */
    private val _chartPoints = MutableStateFlow<List<Float>>(emptyList())
    val chartPoints: StateFlow<List<Float>> = _chartPoints

    private val _chartLivePrice = MutableStateFlow(0.0)
    val chartLivePrice: StateFlow<Double> = _chartLivePrice

    private val _pricing = MutableStateFlow(PricingOverviewResponse())
    val pricing: StateFlow<PricingOverviewResponse> = _pricing

    private val _onboarding = MutableStateFlow(OnboardingStatusResponse())
    val onboarding: StateFlow<OnboardingStatusResponse> = _onboarding

    private val _adminOverview = MutableStateFlow(AdminOverviewResponse())
    val adminOverview: StateFlow<AdminOverviewResponse> = _adminOverview

    private val _forumPosts = MutableStateFlow<List<ForumPostItem>>(emptyList())
    val forumPosts: StateFlow<List<ForumPostItem>> = _forumPosts

    private val _forumCategories = MutableStateFlow<List<ForumCategoryItem>>(emptyList())
    val forumCategories: StateFlow<List<ForumCategoryItem>> = _forumCategories

    /**
     * Internal rather than private, so code in the same module can write the category directly
     * without the reload that setForumCategory triggers.
     */
    internal val _forumCategory = MutableStateFlow("all")
    val forumCategory: StateFlow<String> = _forumCategory

    private val _canPostPremiumForum = MutableStateFlow(false)
    val canPostPremiumForum: StateFlow<Boolean> = _canPostPremiumForum

    private val _bitvavoConnected = MutableStateFlow(false)
    val bitvavoConnected: StateFlow<Boolean> = _bitvavoConnected

    /**
     * Each of these two flows holds one pending message, and a new message replaces one the UI has
     * not yet consumed.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast

    /**
     * The 8-second loop. startAutoRefresh cancels the old job before storing a new one, so only
     * one loop runs at a time.
     */
    private var refreshJob: Job? = null

    // Parent of the refresh loaders, so resetSessionState can cancel those still running.
    private val refreshLoads = SupervisorJob(viewModelScope.coroutineContext[Job])

    init {
        // The server is asked at construction whether a session is already active, so the UI
        // starts from that answer and not from the logged-out defaults.
        checkLogin()
    }

    fun consumeToast() { _toast.value = null }
    fun clearError() { _error.value = null }
    fun setChartMarket(market: String) {
        // The points are cleared before the refresh so the series never mixes prices of two
        // markets. A price still in flight for the old market is dropped inside refreshChart.
        _selectedChartMarket.value = market
        _chartPoints.value = emptyList()
        refreshChart()
    }

    /**
     * A null username becomes "". A null or blank plan code or name falls back to the basic plan,
     * so a planCode of "" is stored as "basic".
     */
    private fun applyIdentity(username: String?, isAdmin: Boolean, planCode: String?, planName: String?) {
        _username.value = username.orEmpty()
        _isAdmin.value = isAdmin
        _planCode.value = planCode?.takeIf { it.isNotBlank() } ?: "basic"
        _planName.value = planName?.takeIf { it.isNotBlank() } ?: "Basic"
    }

    /**
     * A null access leaves the identity alone. A blank username keeps the current one, while the
     * admin flag and the plan are always overwritten.
     */
    private fun applyCurrentAccess(access: CurrentAccess?) {
        if (access == null) return
        applyIdentity(
            username = access.username.takeIf { it.isNotBlank() } ?: _username.value,
            isAdmin = access.isAdmin,
            planCode = access.planCode,
            planName = access.planName
        )
    }

    private fun ensureChartMarketAvailable(markets: List<MarketItem>) {
        // With an empty list the selection is kept, because there is nothing to compare it with.
        if (markets.isEmpty()) return
        // For example, with "BTC-EUR" selected and markets [ADA-EUR, ETH-EUR], the chart switches
        // to ADA-EUR, clears its points and fetches a price.
        if (markets.none { it.market == _selectedChartMarket.value }) {
            _selectedChartMarket.value = markets.first().market
            _chartPoints.value = emptyList()
            refreshChart()
        }
    }

    /**
     * The refresh job and the loaders still running are cancelled first, so they cannot refill the
     * state after it has been cleared. Every flow goes back to its starting value. The chart market
     * and error are left as they were.
     */
    private fun resetSessionState(showToast: Boolean = false) {
        refreshJob?.cancel()
        refreshLoads.cancelChildren()
        _isLoggedIn.value = false
        _isAdmin.value = false
        _username.value = ""
        _planCode.value = "basic"
        _planName.value = "Basic"
        _status.value = StatusResponse()
        _balance.value = emptyList()
        _walletTotal.value = 0.0
        _prices.value = PricesResponse()
        _trades.value = emptyList()
        _performance.value = PerformanceResponse()
        _marketPerformance.value = emptyList()
        _profitHistory.value = emptyList()
        _totalProfit.value = 0.0
        _bots.value = emptyList()
        _markets.value = emptyList()
        _chartPoints.value = emptyList()
        _chartLivePrice.value = 0.0
        _pricing.value = PricingOverviewResponse()
        _onboarding.value = OnboardingStatusResponse()
        _adminOverview.value = AdminOverviewResponse()
        _forumPosts.value = emptyList()
        _forumCategories.value = emptyList()
        _forumCategory.value = "all"
        _canPostPremiumForum.value = false
        _bitvavoConnected.value = false
        if (showToast) _toast.value = "Ausgeloggt"
    }

    fun checkLogin() {
        viewModelScope.launch {
            runCatching { repo.checkLogin() }.onSuccess {
                // The flag is set before loadMarkets and refreshAll run, because both return at
                // once while _isLoggedIn is false.
                _isLoggedIn.value = it.loggedIn
                applyIdentity(it.username, it.isAdmin, it.pricingPlan, it.planName)
                if (it.loggedIn) {
                    loadMarkets()
                    refreshAll()
                    startAutoRefresh()
                } else {
                    resetSessionState(showToast = false)
                }
            }.onFailure {
                // A failed check is treated like a logged-out answer: the session is reset with no
                // toast.
                resetSessionState(showToast = false)
            }
        }
    }

    fun login(username: String, password: String) {
        // Blank input is rejected before any request is made.
        if (username.isBlank() || password.isBlank()) {
            _error.value = "Bitte Benutzername und Passwort eingeben"
            return
        }
        viewModelScope.launch {
            _error.value = null
            // Any exception becomes a null result, so a network failure shows the generic "Login
            // fehlgeschlagen" message.
            val res = runCatching { repo.login(username, password) }.getOrNull()
            if (res?.success == true) {
                _isLoggedIn.value = true
                // The admin flag is set to false and the current plan is kept until loadCoreBundle
                // and loadPricingData, started below, write the server's values.
                applyIdentity(res.username ?: username, false, _planCode.value, _planName.value)
                _toast.value = "Login erfolgreich"
                loadMarkets()
                refreshAll()
                startAutoRefresh()
            } else _error.value = res?.error ?: "Login fehlgeschlagen"
        }
    }

    fun register(username: String, password: String) {
        // Minimum lengths are checked on the device: 3 characters for the username, 6 for the
        // password.
        if (username.length < 3) {
            _error.value = "Benutzername muss mindestens 3 Zeichen haben"
            return
        }
        if (password.length < 6) {
            _error.value = "Passwort muss mindestens 6 Zeichen haben"
            return
        }
        viewModelScope.launch {
            _error.value = null
            val res = runCatching { repo.register(username, password) }.getOrNull()
            if (res?.success == true) {
                _toast.value = res.message ?: "Konto erstellt"
                // login launches its own coroutine. When it succeeds, its "Login erfolgreich"
                // toast replaces this one if the UI has not consumed it yet.
                login(username, password)
            } else _error.value = res?.error ?: "Registrierung fehlgeschlagen"
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The result of the logout request is ignored, so local state is cleared even when the
            // request fails.
            runCatching { repo.logout() }
            resetSessionState(showToast = true)
        }
    }

    fun refreshAll() {
        if (!_isLoggedIn.value) return
        // Passing refreshLoads as the Job makes this coroutine a child of that supervisor.
        // resetSessionState can cancel it, and clearing viewModelScope still cancels it because
        // refreshLoads is a child of the scope's job.
        viewModelScope.launch(refreshLoads) {
            launch { loadCoreBundle() }
            launch { loadPerformanceData() }
            launch { loadPricingData() }
            launch { loadOnboardingData() }
            launch { loadForumData() }
            // _isAdmin is read when refreshAll is called. A change made by a loader that runs in
            // parallel takes effect on the next round.
            if (_isAdmin.value) {
                launch { loadAdminData() }
            }
            // refreshChart launches its own coroutine, so this call returns without waiting for
            // the price.
            refreshChart()
        }
    }

    internal suspend fun loadCoreBundle() {
        runCatching { repo.loadDashboardBundle() }.onSuccess {
            _status.value = it.status
            applyIdentity(
                username = _username.value.ifBlank { it.status.username },
                isAdmin = it.status.isAdmin,
                planCode = it.status.pricingPlan,
                planName = it.status.planName,
            )
            // An amount that does not parse counts as 0.0 and is dropped. For example "1.5" is
            // kept, while "0.00000000" and "abc" are dropped.
            val openBalances = it.balance.data.filter {
                (it.available.toDoubleOrNull() ?: 0.0) > 0.0
            }
            _balance.value = openBalances
            _prices.value = it.prices
            // The server's trade order is reversed, so its last entry becomes the first one here.
            _trades.value = it.trades.trades.reversed()
            _bots.value = it.bots.items
            _bitvavoConnected.value = it.bitvavo.connected
            // The total is computed from the filtered balances. If this call fails, the previous
            // total stays.
            runCatching { repo.loadWalletTotal(openBalances) }.onSuccess { total ->
                _walletTotal.value = total
            }
        }.onFailure {
            // runCatching also catches the CancellationException thrown when resetSessionState
            // cancels this loader. Skipping it keeps a logout from showing an error.
            if (it !is CancellationException) _error.value = it.message ?: "Laden fehlgeschlagen"
        }
    }

    internal suspend fun loadPerformanceData() {
        // The three requests run one after another. A failure or success == false leaves that
        // flow's previous value, and the later requests still run.
        runCatching { repo.loadPerformance() }.getOrNull()?.let {
            if (it.success) {
                _performance.value = it
                _totalProfit.value = it.realizedProfit
            }
        }
        runCatching { repo.loadMarketPerformance() }.getOrNull()?.let {
            if (it.success) _marketPerformance.value = it.items
        }
        runCatching { repo.loadPerformanceHistory() }.getOrNull()?.let {
            if (it.success) {
                _profitHistory.value = it.history.map { item -> item.profit.toFloat() }
            }
        }
    }

    internal suspend fun loadPricingData() {
        // currentAccess can change the admin flag and the plan, which decides whether the next
        // refreshAll loads admin data.
        runCatching { repo.loadPricing() }.getOrNull()?.let {
            if (it.success) {
                _pricing.value = it
                applyCurrentAccess(it.currentAccess)
            }
        }
    }

    internal suspend fun loadOnboardingData() {
        runCatching { repo.loadOnboarding() }.getOrNull()?.let {
            if (it.success) {
                _onboarding.value = it
            }
        }
    }

    internal suspend fun loadAdminData() {
        runCatching { repo.loadAdminOverview() }.getOrNull()?.let {
            if (it.success) {
                _adminOverview.value = it
            }
        }
    }

    /**
     * The default is read at each call, so a call with no argument reloads whichever category is
     * selected at that moment.
     */
    internal suspend fun loadForumData(category: String = _forumCategory.value) {
        runCatching { repo.loadForumPosts(category) }.getOrNull()?.let {
            if (it.success) {
                _forumPosts.value = it.posts
                _forumCategories.value = it.categories
                // The server's category wins when it is not blank. If the request was for
                // "premium" and the server answers "", "premium" stays selected.
                _forumCategory.value = it.category.takeIf { active -> active.isNotBlank() } ?: category
                _canPostPremiumForum.value = it.canPostPremium
            }
        }
    }

    fun setForumCategory(category: String) {
        // A blank category becomes "all". The category is stored before the request so the UI
        // shows the selection at once.
        _forumCategory.value = category.ifBlank { "all" }
        viewModelScope.launch {
            loadForumData(_forumCategory.value)
        }
    }

    fun createForumPost(title: String, body: String, category: String, visibility: String) {
        // Both fields are trimmed before they are checked and sent. A body of "  hello   " becomes
        // "hello", which has 5 characters and is rejected by the 10-character minimum.
        val cleanTitle = title.trim()
        val cleanBody = body.trim()
        if (cleanTitle.isBlank()) {
            _error.value = "Bitte einen Titel eingeben"
            return
        }
        if (cleanBody.length < 10) {
            _error.value = "Bitte etwas mehr Text schreiben"
            return
        }
        viewModelScope.launch {
            runCatching { repo.createForumPost(cleanTitle, cleanBody, category, visibility) }
                .onSuccess {
                    if (it.success) {
                        _toast.value = it.message ?: "Beitrag gespeichert"
                        // The forum reloads with the post's category, so the list switches to that
                        // category even if another one was selected.
                        loadForumData(category)
                    } else {
                        _error.value = it.error ?: "Beitrag konnte nicht gespeichert werden"
                    }
                }
                .onFailure {
                    _error.value = toUserFacingMessage(it, "Beitrag konnte nicht gespeichert werden")
                }
        }
    }

    fun refreshChart() {
        if (!_isLoggedIn.value) return
        viewModelScope.launch(refreshLoads) {
            // The market is read once before the request. If the selection changes while the
            // request is in flight, the returned price is dropped.
            val market = _selectedChartMarket.value
            runCatching { repo.loadSnapshot(market) }.onSuccess {
                if (market != _selectedChartMarket.value) return@onSuccess
                // A price that does not parse changes neither the live price nor the points.
                val price = it.snapshot.price.toDoubleOrNull() ?: return@onSuccess
                _chartLivePrice.value = price
                // Keep only the most recent 40 chart points
                _chartPoints.value = _chartPoints.value.toMutableList().apply {
                    add(price.toFloat())
                    if (size > 40) removeAt(0)
                }
            }
        }
    }

    fun loadMarkets() {
        if (!_isLoggedIn.value) return
        viewModelScope.launch(refreshLoads) {
            runCatching { repo.loadMarkets() }.getOrNull()?.let {
                if (it.success) {
                    // Entries with a blank market name are dropped, and the rest are sorted by
                    // market string before the chart selection is checked against them. A failed
                    // request keeps the old list.
                    val filtered = it.markets
                        .filter { item -> item.market.isNotBlank() }
                        .sortedBy { item -> item.market }
                    _markets.value = filtered
                    ensureChartMarketAvailable(filtered)
                }
            }
        }
    }

    /**
     * For an HttpException, the error body is parsed as SimpleResponse. A body that is not JSON
     * gives null. Other throwables go straight to their own message.
     */
    private fun toUserFacingMessage(throwable: Throwable, fallback: String): String {
        val httpException = throwable as? HttpException
        val apiError = httpException?.response()?.errorBody()?.string()?.let {
            runCatching { Gson().fromJson(it, SimpleResponse::class.java) }.getOrNull()
        }
        // The order is: the API's error text, then its message, then the exception message, then
        // the fallback. For example, a 400 response with {"error":"Name vergeben"} yields "Name
        // vergeben".
        return apiError?.error?.takeIf { it.isNotBlank() }
            ?: apiError?.message?.takeIf { it.isNotBlank() }
            ?: throwable.message?.takeIf { it.isNotBlank() }
            ?: fallback
    }

    fun toggleBot(bot: BotItem) {
        viewModelScope.launch {
            // The inverse of the bot's current flag is sent. The toast reads the old flag, so a
            // bot that was enabled reports "Bot pausiert".
            runCatching { repo.toggleBot(bot.id, !bot.enabled) }.onSuccess {
                if (it.success) {
                    _toast.value = if (bot.enabled) "Bot pausiert" else "Bot gestartet"
                    // The bot list is reloaded from the server instead of being changed locally.
                    refreshAll()
                } else _error.value = it.error ?: "Bot-Status konnte nicht geändert werden"
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Bot-Status konnte nicht geändert werden")
            }
        }
    }

    fun deleteBot(id: Int) {
        viewModelScope.launch {
            runCatching { repo.deleteBot(id) }.onSuccess {
                if (it.success) {
                    _toast.value = "Bot gelöscht"
                    refreshAll()
                } else _error.value = it.error ?: "Löschen fehlgeschlagen"
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Löschen fehlgeschlagen")
            }
        }
    }

    fun saveBitvavo(apiKey: String, apiSecret: String) {
        viewModelScope.launch {
            runCatching { repo.saveBitvavo(apiKey, apiSecret) }.onSuccess {
                if (it.success) {
                    _toast.value = "Bitvavo gespeichert"
                    // The reload brings in the new connection flag through loadCoreBundle.
                    refreshAll()
                } else _error.value = it.error ?: "Speichern fehlgeschlagen"
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Speichern fehlgeschlagen")
            }
        }
    }

    fun saveBot(form: BotForm) {
        viewModelScope.launch {
            runCatching { repo.saveBot(form) }.onSuccess {
                if (it.success) {
                    // A form with a null id is a new bot, and any other id is an update.
                    _toast.value = if (form.id == null) "Bot erstellt" else "Bot aktualisiert"
                    refreshAll()
                } else _error.value = it.error ?: "Speichern fehlgeschlagen"
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Speichern fehlgeschlagen")
            }
        }
    }

    fun updateUserAccess(user: AdminUserItem, planCode: String? = null, isAdmin: Boolean? = null) {
        viewModelScope.launch {
            // A null argument keeps the user's current value, so a call that changes only the plan
            // sends the existing admin flag unchanged.
            runCatching {
                repo.updateUserAccess(
                    username = user.username,
                    pricingPlan = planCode ?: user.pricingPlan,
                    isAdmin = isAdmin ?: user.isAdmin
                )
            }.onSuccess {
                if (!it.success) {
                    _error.value = it.error ?: "Benutzer konnte nicht aktualisiert werden"
                    return@onSuccess
                }
                _toast.value = "Benutzer aktualisiert"
                loadAdminData()
                // If the edited user is the one logged in (names compared without case), the
                // pricing data and core bundle are reloaded so the caller's own plan and admin
                // flag update. These loads run one after another in this coroutine.
                if (user.username.equals(_username.value, ignoreCase = true)) {
                    loadPricingData()
                    loadCoreBundle()
                }
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Benutzer konnte nicht aktualisiert werden")
            }
        }
    }

    fun deleteUser(user: AdminUserItem) {
        viewModelScope.launch {
            runCatching { repo.deleteUser(user.username) }.onSuccess {
                if (it.success) {
                    _toast.value = it.message ?: "Benutzer gelöscht"
                    // Only the admin overview is reloaded after a deletion.
                    loadAdminData()
                } else {
                    _error.value = it.error ?: "Benutzer konnte nicht gelöscht werden"
                }
            }.onFailure {
                _error.value = toUserFacingMessage(it, "Benutzer konnte nicht gelöscht werden")
            }
        }
    }

    private fun startAutoRefresh() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The loop ends only through cancellation, by resetSessionState, by a later
            // startAutoRefresh or by clearing viewModelScope. refreshAll returns once it has
            // launched its loaders, so the 8000 ms count from the launch, and a slow round can
            // still be running when the next one starts.
            while (true) {
                refreshAll()
                delay(8000)
            }
        }
    }
}
