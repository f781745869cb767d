/*
 * Declares the backend's HTTP endpoints as suspend functions that ApiClient implements through
 * Retrofit, with Gson mapping each JSON reply onto a model class. Every call shares ApiClient's
 * OkHttp client, so its cookie jar, 15-second timeouts and logging apply to all of them. POSTs
 * send form-encoded bodies, as named fields or, where the set of fields varies, as a string map.
 * Relative paths resolve against the configured base URL. A non-2xx status makes a call throw
 * HttpException instead of returning a model, and network failures surface as IOException.
 */
package com.privilia.tradingbot.data

import com.privilia.tradingbot.model.AdminOverviewResponse
import com.privilia.tradingbot.model.BalanceResponse
import com.privilia.tradingbot.model.BotMarketsResponse
import com.privilia.tradingbot.model.CheckBitvavoResponse
import com.privilia.tradingbot.model.CheckLoginResponse
import com.privilia.tradingbot.model.ForumCreateResponse
import com.privilia.tradingbot.model.ForumPostsResponse
import com.privilia.tradingbot.model.LoginResponse
import com.privilia.tradingbot.model.MarketPerformanceResponse
import com.privilia.tradingbot.model.MarketSnapshotResponse
import com.privilia.tradingbot.model.MarketsResponse
import com.privilia.tradingbot.model.OnboardingStatusResponse
import com.privilia.tradingbot.model.PerformanceHistoryResponse
import com.privilia.tradingbot.model.PerformanceResponse
import com.privilia.tradingbot.model.PricesResponse
import com.privilia.tradingbot.model.PricingOverviewResponse
import com.privilia.tradingbot.model.RegisterResponse
import com.privilia.tradingbot.model.SimpleResponse
import com.privilia.tradingbot.model.StatusResponse
import com.privilia.tradingbot.model.TradesResponse
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit-Definition aller Backend-Endpunkte.
 *
 * Variable Body-Felder werden über [FieldMap] als `Map<String, String>`
 * gesendet.
 */
interface ApiService {

    /* ============================================================
     * Authentifizierung
     * ============================================================ */

    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResponse

    /**
     * Takes the same two form fields as login. Retrofit URL-encodes both values, so special
     * characters in the password reach the server unchanged.
     */
    @FormUrlEncoded
    @POST("api/register")
    suspend fun register(
        @Field("username") username: String,
        @Field("password") password: String
    ): RegisterResponse

    @GET("api/check-login")
    suspend fun checkLogin(): CheckLoginResponse

    @GET("api/logout")
    suspend fun logout(): ResponseBody


    /* ============================================================
     * Dashboard & Live-Kennzahlen
     * ============================================================ */

    @GET("api/status")
    suspend fun getStatus(): StatusResponse

    @GET("api/balance")
    suspend fun getBalance(): BalanceResponse

    @GET("api/prices")
    suspend fun getPrices(): PricesResponse

    @GET("api/trades")
    suspend fun getTrades(): TradesResponse

    @GET("api/bot-markets")
    suspend fun getBotMarkets(): BotMarketsResponse

    @GET("api/check-bitvavo")
    suspend fun checkBitvavo(): CheckBitvavoResponse

    /**
     * Both credentials travel as form fields in the request body.
     */
    @FormUrlEncoded
    @POST("api/save-bitvavo")
    suspend fun saveBitvavo(
        @Field("apiKey") apiKey: String,
        @Field("apiSecret") apiSecret: String
    ): SimpleResponse


    /* ============================================================
     * Bot- & Markt-Verwaltung
     * ============================================================ */

    @GET("api/markets")
    suspend fun getMarkets(): MarketsResponse

    /**
     * The market string is URL-encoded into the query string, for example
     * api/market-snapshot?market=A-B for a market named A-B.
     */
    @GET("api/market-snapshot")
    suspend fun getMarketSnapshot(@Query("market") market: String): MarketSnapshotResponse

    @GET("api/market-performance")
    suspend fun getMarketPerformance(): MarketPerformanceResponse

    @GET("api/performance-history")
    suspend fun getPerformanceHistory(): PerformanceHistoryResponse

    /**
     * Each map entry becomes one form field, and an empty map sends an empty body. Retrofit
     * rejects null keys or values, which the non-null String types already rule out.
     */
    @FormUrlEncoded
    @POST("api/add-bot-market")
    suspend fun addBotMarket(@FieldMap fields: Map<String, String>): SimpleResponse

    /**
     * The Int id is sent as its decimal text and enabled as whatever string the caller passes, for
     * example id=7&enabled=true.
     */
    @FormUrlEncoded
    @POST("api/toggle-bot")
    suspend fun toggleBot(
        @Field("id") id: Int,
        @Field("enabled") enabled: String
    ): SimpleResponse

    /**
     * Fields are sent exactly as the caller builds them; nothing here adds or checks any key.
     */
    @FormUrlEncoded
    @POST("api/update-bot-market")
    suspend fun updateBotMarket(@FieldMap fields: Map<String, String>): SimpleResponse

    @FormUrlEncoded
    @POST("api/delete-bot-market")
    suspend fun deleteBot(@Field("id") id: Int): SimpleResponse

    @GET("api/performance")
    suspend fun getPerformance(): PerformanceResponse

    @GET("api/pricing")
    suspend fun getPricing(): PricingOverviewResponse

    @GET("api/onboarding-status")
    suspend fun getOnboardingStatus(): OnboardingStatusResponse


    /* ============================================================
     * Forum
     * ============================================================ */

    @GET("api/forum-posts")
    suspend fun getForumPosts(
        @Query("limit") limit: Int = 60,
        @Query("category") category: String = "all"
    ): ForumPostsResponse

    /**
     * Unlike getForumPosts, which sends limit=60&category=all when called without arguments, all
     * four fields here are required and have no defaults.
     */
    @FormUrlEncoded
    @POST("api/forum-posts/create")
    suspend fun createForumPost(
        @Field("title") title: String,
        @Field("body") body: String,
        @Field("category") category: String,
        @Field("visibility") visibility: String
    ): ForumCreateResponse


    /* ============================================================
     * Admin
     * ============================================================ */

    @GET("api/admin/overview")
    suspend fun getAdminOverview(): AdminOverviewResponse

    /**
     * The caller decides which access fields go into the map; each entry is posted as its own form
     * field.
     */
    @FormUrlEncoded
    @POST("api/admin/update-user-access")
    suspend fun updateUserAccess(@FieldMap fields: Map<String, String>): SimpleResponse

    /**
     * Identifies the account by username in the form body, not by a numeric id as deleteBot does.
     */
    @FormUrlEncoded
    @POST("api/admin/delete-user")
    suspend fun deleteUser(@Field("username") username: String): SimpleResponse
}
