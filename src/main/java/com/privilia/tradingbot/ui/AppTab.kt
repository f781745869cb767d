package com.privilia.tradingbot.ui

/**
 * The label is the shown tab text and may differ from the constant name.
 */
enum class AppTab(val label: String) {
    Dashboard("Dashboard"),
    Bots("Bots"),
    Community("Forum"),
    Trades("Trades"),
    Account("Konto"),
    Admin("Admin")
}
