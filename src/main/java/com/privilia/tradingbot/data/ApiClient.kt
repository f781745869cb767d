package com.privilia.tradingbot.data

import com.privilia.tradingbot.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Zentraler Netzwerk-Client für die TradingBot-Webapp.
 *
 * Der OkHttpClient nutzt einen [SessionCookieJar], damit nach dem Login
 * der Session-Cookie bei jedem Folge-Request mitgeschickt wird.
 */
object ApiClient {
    /**
     * The build's backend address; the JVM system property `tradingbot.baseUrl` points the app at
     * another server instead (the backend stand-in on this machine).
     */
    private val BASE_URL: String = System.getProperty("tradingbot.baseUrl") ?: BuildConfig.BASE_URL

    /**
     * Shared with the OkHttp client below, so a session cookie set by login is sent on every later
     * request.
     */
    val cookieJar = SessionCookieJar()

    /**
     * BASIC logs only request lines and response codes and sizes, not headers or bodies.
     */
    private val logger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor(logger)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Built on first access and reused for the lifetime of the process.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
