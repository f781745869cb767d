/*
 * Plain JVM checks of BotItem.toForm and botStatus, using BotItem values built with only the
 * relevant fields set.
 */
package com.privilia.tradingbot.ui.screens

import com.privilia.tradingbot.model.BotItem
import com.privilia.tradingbot.model.BotRuntimeLog
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Bots tab's rules: toForm's Int flags and botStatus's order of precedence. */
class BotRulesTest {
    @Test
    fun toFormTakesOnlyOneAsTrueAndKeepsNumbersAsText() {
        // Only the flag value 1 becomes true: 2 and -1 both give false. Numbers become text, so
        // 2.5 becomes "2.5" and 30 becomes "30".
        val form = BotItem(id = 4, useRealOrders = 1, autoModeEnabled = 2, trailingSellEnabled = -1, tradeAmountEur = 2.5, volumeCooldownMinutes = 30).toForm()
        assertEquals(listOf(true, false, false), listOf(form.useRealOrders, form.autoModeEnabled, form.trailingSellEnabled))
        assertEquals(listOf("4", "2.5", "30"), listOf(form.id.toString(), form.tradeAmountEur, form.volumeCooldownMinutes))
    }

    @Test
    fun botStatusFirstMatchWins() {
        val err = BotRuntimeLog(statusMessage = "Fehler")
        // Each row would also meet the conditions of the rows below it, so the order proves
        // precedence. Paused beats error, and error beats trailing. The status matches "TRAILING"
        // regardless of case. A message with "position" or the status "holding" means an open
        // position. Only a success value of 1 reads as Aktiv.
        val cases = listOf(
            BotItem(enabled = false, lastErrorLog = err, lastRunSuccess = 1) to "Pausiert",
            BotItem(enabled = true, lastErrorLog = err, lastRunStatus = "trailing", lastRunSuccess = 1) to "Fehler",
            BotItem(enabled = true, lastRunStatus = "TRAILING", lastRunMessage = "Position offen") to "Trailing aktiv",
            BotItem(enabled = true, lastRunMessage = "position gehalten", lastRunSuccess = 1) to "Position offen",
            BotItem(enabled = true, lastRunStatus = "holding") to "Position offen",
            BotItem(enabled = true, lastRunSuccess = 1) to "Aktiv",
            BotItem(enabled = true, lastRunSuccess = 2) to "Wartet",
        )
        // Only the label is compared, the first element of botStatus's pair.
        assertEquals(cases.map { it.second }, cases.map { botStatus(it.first).first })
    }
}
