/*
 * Supplies the app's single Material 3 theme: a fixed dark color scheme built from shared accent,
 * background and surface colors, wrapped around any composable content with default typography.
 */
package com.privilia.tradingbot.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appBackground
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appSecondaryAccent
import com.privilia.tradingbot.ui.components.appSurface

/**
 * Slots not named here keep darkColorScheme defaults; onTertiary is near-black, unlike the white
 * or pale on-colors given elsewhere.
 */
private val DanielDarkColors: ColorScheme = darkColorScheme(
    primary = appAccent,
    onPrimary = Color.White,
    secondary = appSecondaryAccent,
    onSecondary = Color.White,
    tertiary = appPositive,
    onTertiary = Color(0xFF081018),
    background = appBackground,
    onBackground = Color(0xFFEAF0F7),
    surface = appSurface,
    onSurface = Color(0xFFEAF0F7)
)

@Composable
fun DanielTradingBotTheme(content: @Composable () -> Unit) {
    // No light or dynamic variant exists, so this same scheme applies whatever the system setting.
    MaterialTheme(
        colorScheme = DanielDarkColors,
        typography = Typography(),
        content = content
    )
}
