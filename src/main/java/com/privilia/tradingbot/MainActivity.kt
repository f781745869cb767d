/*
 * Hosts the Compose UI: the activity hands its single view model to TradingBotApp, wrapped in the
 * app theme.
 */
package com.privilia.tradingbot

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.privilia.tradingbot.ui.TradingBotApp
import com.privilia.tradingbot.ui.theme.DanielTradingBotTheme
import com.privilia.tradingbot.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps this instance across configuration changes such as rotation, so the UI
     * state survives recreation.
     */
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DanielTradingBotTheme { TradingBotApp(vm) }
        }
    }
}
