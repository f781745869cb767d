/*
 * Shows the user's trading bots as a scrolling list of cards and lets them be created, edited,
 * paused, started and deleted through a bottom-sheet form. Bots and markets come from the view
 * model's flows, and each card's actions call back into the view model. Which form is open is held
 * in a single nullable state: a blank form for a new bot, or a converted copy of an existing one.
 * The sheet edits its own local copy of that form, picks the field group by strategy, and only
 * hands the result to the view model on save.
 */
package com.privilia.tradingbot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.privilia.tradingbot.model.BotForm
import com.privilia.tradingbot.model.BotItem
import com.privilia.tradingbot.model.BotRuntimeLog
import com.privilia.tradingbot.model.MarketItem
import com.privilia.tradingbot.ui.components.HintText
import com.privilia.tradingbot.ui.components.InfoPill
import com.privilia.tradingbot.ui.components.LabelValueRow
import com.privilia.tradingbot.ui.components.SectionCard
import com.privilia.tradingbot.ui.components.StatusPill
import com.privilia.tradingbot.ui.components.appAccent
import com.privilia.tradingbot.ui.components.appMuted
import com.privilia.tradingbot.ui.components.appNegative
import com.privilia.tradingbot.ui.components.appPositive
import com.privilia.tradingbot.ui.components.appWarning
import com.privilia.tradingbot.ui.components.formatEuro
import com.privilia.tradingbot.ui.components.formatServerDateTime
import com.privilia.tradingbot.viewmodel.MainViewModel

/**
 * Root screen. Only `editingBot` lives here; bot and market data are read from the view model and
 * re-collected with lifecycle awareness, so collection pauses while the screen is not at least
 * started.
 */
@Composable
fun BotsScreen(
    vm: MainViewModel,
    modifier: Modifier = Modifier,
) {
    // Keeps the `State` object itself as well as the delegated value, because the overview item
    // below is given the `State` rather than the list.
    val botsState = vm.bots.collectAsStateWithLifecycle()
    val bots by botsState
    // Markets are only used to build the market choices in the form sheet.
    val markets by vm.markets.collectAsStateWithLifecycle()

    // Merkt das aktuell in der BottomSheet geöffnete Formular
    var editingBot by remember { mutableStateOf<BotForm?>(null) }

    // A `Box` lets the floating button sit on top of the list in the bottom-end corner instead of
    // taking a list slot.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                // `BotsOverviewItem(botsState)` returns a function that is then applied to this
                // item's scope with `(this)`, so the overview renders as the first list entry.
                BotsOverviewItem(botsState)(this)
            }

            // With no bots, one message item replaces all cards; the floating button is still
            // shown either way.
            if (bots.isEmpty()) {
                item { EmptyBotsMessage() }
            } else {
                // Keying by `id` ties each card's list slot to its bot across reloads and
                // reorders; the lazy list rejects two items with the same key, so ids must be
                // unique.
                items(
                    items = bots,
                    key = { it.id },
                ) { bot ->
                    BotCard(
                        bot = bot,
                        onToggle = { vm.toggleBot(bot) },
                        onDelete = { vm.deleteBot(bot.id) },
                        onEdit = { editingBot = bot.toForm() },
                    )
                }
            }
        }

        // Opens the sheet with a default `BotForm()`, the same path as editing but starting from
        // the form's defaults.
        FloatingActionButton(
            onClick = { editingBot = BotForm() },
            containerColor = appPositive,
            contentColor = Color(0xFF081018),
            modifier = Modifier
                .padding(20.dp)
                .align(Alignment.BottomEnd),
        ) {
            AddBotIcon()
        }
    }

    // The sheet exists only while `editingBot` is non-null. Dismissing discards the edits. Saving
    // first passes the edited form to `saveBot` and then clears the state, which closes the sheet.
    editingBot?.let { form ->
        BotFormSheet(
            form = form,
            markets = markets,
            onDismiss = { editingBot = null },
            onSave = {
                vm.saveBot(it)
                editingBot = null
            },
        )
    }
}

/**
 * Turns a stored bot into editable form values. Numbers become their `toString()` text for the
 * text fields. The Int flags become true only when exactly 1, so 0, 2 or -1 all map to false.
 * `enabled` is already a Boolean and is copied as is.
 */
internal fun BotItem.toForm(): BotForm = BotForm(
    id = id,
    market = market,
    strategy = strategy,
    tradeAmountEur = tradeAmountEur.toString(),
    enabled = enabled,
    useRealOrders = useRealOrders == 1,
    autoModeEnabled = autoModeEnabled == 1,
    takeProfitPercent = takeProfitPercent.toString(),
    stopLossPercent = stopLossPercent.toString(),
    trailingSellEnabled = trailingSellEnabled == 1,
    trailingSellStartPercent = trailingSellStartPercent.toString(),
    trailingSellDropPercent = trailingSellDropPercent.toString(),
    gridProfitTargetPercent = gridProfitTargetPercent.toString(),
    gridRebuyDropPercent = gridRebuyDropPercent.toString(),
    gridPartialSellPercent = gridPartialSellPercent.toString(),
    gridFeeBufferPercent = gridFeeBufferPercent.toString(),
    gridEntryDipPercent = gridEntryDipPercent.toString(),
    volumeLookbackCandles = volumeLookbackCandles.toString(),
    volumeSpikeMultiplier = volumeSpikeMultiplier.toString(),
    volumeMinPriceMovePercent = volumeMinPriceMovePercent.toString(),
    volumeMinQuoteVolumeEur = volumeMinQuoteVolumeEur.toString(),
    volumeCooldownMinutes = volumeCooldownMinutes.toString(),
)

/**
 * Display name for the card eyebrow, matched case-insensitively: "GRID" gives "Grid". Any unknown
 * or blank value, including "swing", falls to "Swing".
 */
private fun strategyName(strategy: String): String = when (strategy.lowercase()) {
    "grid" -> "Grid"
    "volume" -> "Volumen"
    else -> "Swing"
}

/**
 * The first matching branch wins, so order sets priority. A paused bot reads "Pausiert" even if it
 * has an error log. An enabled bot with an error log reads "Fehler" whatever its last status. A
 * status such as "TRAILING_ACTIVE" matches "trailing" ignoring case before any position check. A
 * message containing "position" or a status containing "holding" means an open position. Only
 * after all these does `lastRunSuccess == 1` give "Aktiv"; anything else is "Wartet".
 */
internal fun botStatus(item: BotItem): Pair<String, Color> = when {
    !item.enabled -> "Pausiert" to appWarning
    item.lastErrorLog != null -> "Fehler" to appNegative
    item.lastRunStatus.contains("trailing", ignoreCase = true) -> "Trailing aktiv" to appAccent
    item.lastRunMessage.contains("Position", ignoreCase = true) ||
            item.lastRunStatus.contains("holding", ignoreCase = true) -> "Position offen" to appPositive
    item.lastRunSuccess == 1 -> "Aktiv" to appPositive
    else -> "Wartet" to appWarning
}

// Nutzt SectionCard + StatusPill
@Composable
internal fun BotCard(
    bot: BotItem,
    onToggle: () -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
) {
    // Computed once so the header badge and the pill always show the same label.
    val status = botStatus(bot)
    SectionCard(
        title = bot.market,
        badge = status.first,
        eyebrow = "${strategyName(bot.strategy)} Bot",
    ) {
        StatusPill(status.first, status.second)

        // Message and last-run time are shown together, and only when the message has
        // non-whitespace text; a blank message also hides the timestamp.
        if (bot.lastRunMessage.isNotBlank()) {
            Text(bot.lastRunMessage, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            HintText("Letzter Lauf: ${formatServerDateTime(bot.lastRunAt)}")
        }

        // `FlowRow` wraps the metric pills onto further lines when the card is too narrow for all
        // of them.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            BotMetrics(bot)
        }

        // Nested cards appear only for logs the server provided; a bot can show both a success and
        // an error card at once.
        bot.lastSuccessLog?.let { successLog ->
            SectionCard(
                title = "Letzter erfolgreicher Lauf",
                eyebrow = formatServerDateTime(successLog.createdAt),
            ) {
                BotLogContent(successLog)
            }
        }

        bot.lastErrorLog?.let { errorLog ->
            SectionCard(
                title = "Letzter Fehler",
                eyebrow = formatServerDateTime(errorLog.createdAt),
            ) {
                BotLogContent(errorLog)
            }
        }

        // The run history card is skipped entirely for an empty list rather than rendered empty.
        if (bot.recentLogs.isNotEmpty()) {
            SectionCard(
                title = "Letzte Bot-Läufe",
                eyebrow = "Direkt aus dem echten Bot-Loop",
            ) {
                RecentRunsContent(bot)
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
            Button(onClick = onEdit, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = appAccent)) {
                EditLabel()
            }
            // The colour follows the action the button will perform: the warning colour when the
            // bot is running, so tapping pauses it, and the positive colour when it is paused, so
            // tapping starts it.
            Button(onClick = onToggle, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = if (bot.enabled) appWarning else appPositive, contentColor = Color(0xFF111111))) {
                ToggleLabel(bot)
            }
            Button(onClick = onDelete, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = appNegative)) {
                DeleteLabel()
            }
        }
    }
}

/**
 * `remember` has no key, so the sheet copies `form` once and keeps editing that copy for as long
 * as it stays in composition. Changes reach the caller only through `onSave`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BotFormSheet(
    form: BotForm,
    markets: List<MarketItem>, // Marktliste für die Auswahlbox
    onDismiss: () -> Unit,
    onSave: (BotForm) -> Unit,
) {
    // Lokaler Formularzustand für alle Eingabefelder im Bottom Sheet
    // The field items (MarketSection, StrategyChips, ...) take formState and write it directly.
    val formState = remember { mutableStateOf(form) }
    // Writes through this delegate replace the whole form in `formState`. The field groups below
    // rely on that to re-render with the latest values.
    var currentForm by formState
    // Menu open state is hoisted here and handed to `MarketSection`, so it survives that item
    // scrolling out of the lazy list.
    val marketMenuExpanded = remember { mutableStateOf(false) }

    // Baut die Marktauswahl und behält einen bereits gesetzten Markt bei, falls er nicht in der Liste ist
    val marketOptions =
        (markets.map { it.market.uppercase() } + currentForm.market.takeIf { it.isNotBlank() }?.uppercase())
            .filterNotNull()
            .distinct()
            .sorted()
            .ifEmpty {
                // Used only when both the server list and the current market are empty. Example of
                // the normal path: markets "btc-eur" and "ETH-EUR" with current market "sol-eur"
                // become BTC-EUR, ETH-EUR and SOL-EUR. Entries are uppercased before `distinct`,
                // so "btc-eur" and "BTC-EUR" collapse into one. The list is rebuilt on every
                // recomposition.
                listOf("BTC-EUR", "ETH-EUR", "XRP-EUR", "LINK-EUR", "SOL-EUR", "DOGE-EUR", "SHIB-EUR", "PEPE-EUR")
            }

    // Swiping the sheet away or tapping outside it calls `onDismiss`, which drops every unsaved
    // change.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyColumn(
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
        ) {
            // Reads the live form so the title tracks its `id`.
            item { SheetHeader(form = currentForm) }

            item {
                // `MarketSection`, `StrategyChips` and `TradeAmountField` get the `State` itself,
                // so they can read and replace the current form directly. A strategy change there
                // recomposes this sheet and swaps the field group below.
                MarketSection(
                    marketMenuExpanded = marketMenuExpanded,
                    form = formState,
                    options = marketOptions,
                )
            }

            item {
                StrategyChips(form = formState)
            }

            item {
                TradeAmountField(form = formState)
            }

            item {
                // The flag chips write the whole form back into formState, one flag per tap.
                BotFormChipsItem(formState)(this)
            }

            // Zeigt je nach Strategie die passenden Zusatzfelder
            when (currentForm.strategy) {
                "grid" -> gridFields(
                    form = currentForm,
                    update = { currentForm = it },
                )
                "volume" -> volumeFields(
                    form = currentForm,
                    update = { currentForm = it },
                )
                else -> swingFields(
                    form = currentForm,
                    update = { currentForm = it },
                )
            }

            // Given the `State` rather than a snapshot, so the save item can read the form as it
            // stands at tap time, including all edits above.
            item { BotFormSaveItem(onSave, formState)(this) }
        }
    }
}

// Generiert alle Grid-spezifischen Eingabefelder
private fun LazyListScope.gridFields(
    form: BotForm,
    update: (BotForm) -> Unit,
) {
    // Each field copies the `form` captured when the group was built, changes one value and hands
    // it to `update`. That replaces `currentForm` and rebuilds the group with the new form, so the
    // next keystroke copies the latest values. Fields of other strategies stay in the form
    // untouched.
    item { StrategyHintCard("Grid-Strategie", "Kauft in Stufen nach und verkauft in Teilen, sobald das Gewinnziel erreicht ist.") }
    item {
        NumberField(
            label = "Grid Profit Target %",
            value = form.gridProfitTargetPercent,
            help = "Ab wann ein Gewinnziel erreicht ist.",
            onValueChange = { update(form.copy(gridProfitTargetPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Grid Rebuy Drop %",
            value = form.gridRebuyDropPercent,
            help = "Wie weit der Kurs fallen soll, bevor nachgekauft wird.",
            onValueChange = { update(form.copy(gridRebuyDropPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Grid Teilverkauf %",
            value = form.gridPartialSellPercent,
            help = "Wie viel der Position pro Teilverkauf geschlossen wird.",
            onValueChange = { update(form.copy(gridPartialSellPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Grid Fee Buffer %",
            value = form.gridFeeBufferPercent,
            help = "Puffer für Gebühren und kleine Marktbewegungen.",
            onValueChange = { update(form.copy(gridFeeBufferPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Grid Entry Dip %",
            value = form.gridEntryDipPercent,
            help = "Wie weit der Kurs für einen ersten Einstieg zurückkommen soll.",
            onValueChange = { update(form.copy(gridEntryDipPercent = it)) },
        )
    }
    // Grid reuses the shared trailing fields, so values typed here also appear under the volume
    // and swing labels after a strategy switch.
    item {
        NumberField(
            label = "Grid Trailing Start %",
            value = form.trailingSellStartPercent,
            help = "Ab welchem Gewinn das Trailing aktiv wird.",
            onValueChange = { update(form.copy(trailingSellStartPercent = it)) },
        )
    }
    item {
        // Editing the stop distance also switches `trailingSellEnabled` on, even if the field is
        // cleared. Typing "1.5" into a form with trailing off saves trailing as on with "1.5". The
        // start field beside it does not touch the flag.
        NumberField(
            label = "Grid Trail Stop %",
            value = form.trailingSellDropPercent,
            help = "Wie weit der Kurs vom Hoch zurückfallen darf.",
            onValueChange = { update(form.copy(trailingSellEnabled = true, trailingSellDropPercent = it)) },
        )
    }
}

// Generiert alle Volume-spezifischen Eingabefelder
private fun LazyListScope.volumeFields(
    form: BotForm,
    update: (BotForm) -> Unit,
) {
    // Shown only when the strategy is exactly "volume". Take profit, stop loss and the trailing
    // fields share their form values with the swing group.
    item { StrategyHintCard("Volumen-Strategie", "Kauft bei einem Volumenausbruch mit Preisimpuls und sichert mit Take Profit, Stop Loss und Trailing ab.") }
    item {
        NumberField(
            label = "Lookback Kerzen",
            value = form.volumeLookbackCandles,
            help = "Wie viele Kerzen für den Vergleich genutzt werden.",
            onValueChange = { update(form.copy(volumeLookbackCandles = it)) },
        )
    }
    // Per the help text, the factor compares the current volume to a normal level; 1.9 means
    // nearly twice the usual volume.
    item {
        NumberField(
            label = "Volumen Spike Faktor",
            value = form.volumeSpikeMultiplier,
            help = "1.9 bedeutet: fast doppelt so viel Volumen wie normal.",
            onValueChange = { update(form.copy(volumeSpikeMultiplier = it)) },
        )
    }
    item {
        NumberField(
            label = "Min. Preisimpuls %",
            value = form.volumeMinPriceMovePercent,
            help = "Schützt davor, nur wegen Volumen ohne Richtung zu kaufen.",
            onValueChange = { update(form.copy(volumeMinPriceMovePercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Min. Kerzenvolumen EUR",
            value = form.volumeMinQuoteVolumeEur,
            help = "Filter gegen dünne Märkte und kleine Zufallsspitzen.",
            onValueChange = { update(form.copy(volumeMinQuoteVolumeEur = it)) },
        )
    }
    item {
        NumberField(
            label = "Cooldown Minuten",
            value = form.volumeCooldownMinutes,
            help = "Verhindert hektisches Rein-Raus nach einem Verkauf.",
            onValueChange = { update(form.copy(volumeCooldownMinutes = it)) },
        )
    }
    item {
        NumberField(
            label = "Take Profit %",
            value = form.takeProfitPercent,
            help = "Gewinnziel für den Volumen-Trade.",
            onValueChange = { update(form.copy(takeProfitPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Stop Loss %",
            value = form.stopLossPercent,
            help = "Schutzgrenze, falls der Impuls dreht.",
            onValueChange = { update(form.copy(stopLossPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Trailing Start %",
            value = form.trailingSellStartPercent,
            help = "Ab wann der Stop dynamisch nachgezogen wird.",
            onValueChange = { update(form.copy(trailingSellStartPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Trailing Stop %",
            value = form.trailingSellDropPercent,
            help = "Stop-Abstand unter dem bisherigen Hoch.",
            onValueChange = { update(form.copy(trailingSellEnabled = true, trailingSellDropPercent = it)) },
        )
    }
}

// Generiert alle Swing-spezifischen Eingabefelder
private fun LazyListScope.swingFields(
    form: BotForm,
    update: (BotForm) -> Unit,
) {
    // This is the fallback branch: any strategy other than exactly "grid" or "volume", including
    // blank or differently cased values, shows the swing fields.
    item { StrategyHintCard("Swing-Strategie", "Kauft und verkauft nach festen Gewinn- und Verlustgrenzen mit Trailing Stop.") }
    item {
        NumberField(
            label = "Take Profit %",
            value = form.takeProfitPercent,
            help = "Ab diesem Gewinn kann verkauft werden.",
            onValueChange = { update(form.copy(takeProfitPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Stop Loss %",
            value = form.stopLossPercent,
            help = "Schutzgrenze, falls der Markt gegen dich läuft.",
            onValueChange = { update(form.copy(stopLossPercent = it)) },
        )
    }
    item {
        NumberField(
            label = "Trailing Start %",
            value = form.trailingSellStartPercent,
            help = "Ab wann der Stop dynamisch nachgezogen wird.",
            onValueChange = { update(form.copy(trailingSellStartPercent = it)) },
        )
    }
    // Like the other trailing stop fields, any edit here also sets `trailingSellEnabled` to true.
    item {
        NumberField(
            label = "Trailing Stop %",
            value = form.trailingSellDropPercent,
            help = "Wie weit der Kurs vom Hoch zurückkommen darf.",
            onValueChange = { update(form.copy(trailingSellEnabled = true, trailingSellDropPercent = it)) },
        )
    }
}

// Einheitliche Karte für Strategie-Hinweise im Formular
@Composable
private fun StrategyHintCard(title: String, text: String) {
    // Only a title is passed, so the card shows no badge or eyebrow.
    SectionCard(title = title) {
        Text(text, color = appMuted)
    }
}

// TextField für Zahleneingaben
@Composable
private fun NumberField(
    label: String,
    value: String,
    help: String,
    onValueChange: (String) -> Unit,
) {
    // No keyboard type, filtering or parsing: every keystroke's raw text, including empty or
    // non-numeric text, is passed unchanged to `onValueChange`.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        supportingText = { Text(help) },
        modifier = Modifier.fillMaxWidth(),
    )
}

// Leerer Zustand der Bot-Liste; der Plus-Button legt den ersten Bot an.
@Composable
private fun EmptyBotsMessage() {
    SectionCard(title = "Noch keine Bots") {
        HintText("Tippe auf + und lege deinen ersten Bot an.")
    }
}

@Composable
private fun AddBotIcon() {
    // The content description is what screen readers announce for the icon-only button.
    Icon(Icons.Filled.Add, contentDescription = "Bot hinzufügen")
}

// Kennzahlen der Karte; die Int-Flags gelten wie in toForm nur bei 1 als an.
@Composable
private fun BotMetrics(bot: BotItem) {
    // Percentages are shown as the raw number followed by " %"; only the amount goes through
    // `formatEuro`.
    InfoPill("Betrag", formatEuro(bot.tradeAmountEur))
    InfoPill("Take Profit", "${bot.takeProfitPercent} %")
    InfoPill("Stop Loss", "${bot.stopLossPercent} %")
    InfoPill("Echte Orders", if (bot.useRealOrders == 1) "An" else "Aus")
    InfoPill("Auto-Modus", if (bot.autoModeEnabled == 1) "An" else "Aus")
    InfoPill("Trailing", if (bot.trailingSellEnabled == 1) "An" else "Aus")
}

// Meldung eines einzelnen Laufs, mit Status und Preis, wenn der Server einen mitschickt.
@Composable
private fun BotLogContent(log: BotRuntimeLog) {
    Text(log.statusMessage)
    LabelValueRow("Status", log.statusKey)
    // The price row is left out when the log carries no price, so a run without one shows just its
    // message and status.
    log.price?.let { LabelValueRow("Preis", formatEuro(it)) }
}

// Eine Zeile je Lauf: Zeitpunkt und Meldung, grün bei Erfolg (success == 1), sonst rot.
@Composable
private fun RecentRunsContent(bot: BotItem) {
    // Logs are shown in the order the server sent them. Any `success` value other than 1 is
    // coloured as a failure.
    bot.recentLogs.forEach { log ->
        LabelValueRow(formatServerDateTime(log.createdAt), log.statusMessage, if (log.success == 1) appPositive else appNegative)
    }
}

@Composable
private fun EditLabel() {
    Text("Bearbeiten")
}

// Beschriftet die Aktion, die der Knopf auslöst: ein aktiver Bot wird pausiert, ein pausierter gestartet.
@Composable
private fun ToggleLabel(bot: BotItem) {
    Text(if (bot.enabled) "Pausieren" else "Starten")
}

@Composable
private fun DeleteLabel() {
    Text("Löschen")
}

// Kopf des Formulars: ein Formular ohne id legt einen neuen Bot an.
@Composable
private fun SheetHeader(form: BotForm) {
    Text(if (form.id == null) "Neuer Bot" else "Bot bearbeiten", style = MaterialTheme.typography.titleLarge)
}
