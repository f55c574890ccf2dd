/*
 * Jetpack Compose pieces for paper-trading strategies: a kill dialog, a per-symbol profit-and-loss
 * chart, a strategy list with a summary card, and trade cards and rows. Most helpers share one
 * pattern. A `pending` state holds the confirmation now open and is cleared first, then the work
 * runs in a coroutine scope. `runStrategyAction` is the common path: it sets `busy` around the
 * work, passes a result message to `registerNamedHandler`, and then adds one to the `reload`
 * counter. `resetCapitalAction` and `startStopAction` check or read their input, clear `pending`
 * and hand their work to it, while `KillDialog` calls `Paper.kill` itself and shows failures
 * inline.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import app.ui.KeyedHandlers
import app.ui.Spacing
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import app.ui.AppTheme.Banner as IconAction
import app.ui.ComposeHelpers.KeyValueList as KeyValues
import app.ui.AppIcons
import app.ui.TextLabel as MutedText
import app.ui.labelText as Pill
import app.ui.SectionHeader
import app.ui.ComposeHelpers.drawTitledList as StatCell
import app.ui.AppShapes.medium as cardShape
import app.ui.HairlineThickness as hairline
import app.ui.Spacing.itemGap
import app.ui.AppTheme.current as palette
import app.ui.Spacing.gap as sectionGap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.geometry.Rect
import app.ui.AppTheme as appTheme
import app.ui.AppShapes.medium as containerShape
import app.ui.RenderParams.primarySpec as motionSpring
import app.ui.RenderParams.createSpec as motionTween
import app.ui.Spacing.large as spacingInset
import app.ui.Spacing.small as spacingGap
import app.ui.listRow as rowStyle
import app.ui.showCacheChip as ExpandableSection
import app.ui.*

@Composable
internal fun KillDialog(
    strategy: PaperStrategy,
    onDismiss: () -> Unit,
    onKilled: () -> Unit,
    onDone: () -> Unit,
) {
    // The scope belongs to the dialog's composition, so a kill still running is cancelled if the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    // The switch sets this value, and it is passed as the third argument of `Paper.kill`.
    var closeOpen by remember { mutableStateOf(false) }
    var token by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf<String?>(null) }
    // While true, further taps on Kill are ignored, so a second kill cannot start while one is in
    // flight.
    var busy by remember { mutableStateOf(false) }
    // Prefill the live key if one is stored and nothing was typed yet
    LaunchedEffect(strategy.id) {
        // The effect is keyed on the strategy id, so it runs again if the dialog is shown for
        // another strategy. The blank check keeps any text the user typed before the lookup
        // returned.
        val stored = Paper.storedToken(strategy.id)
        if (stored != null && token.isBlank()) {
            token = stored
        }
    }
    val title = "Kill " + strategy.name + "?"
    AppTheme.ConfirmationDialog(
        title = title,
        onDismiss = onDismiss,
        confirmText = "Kill",
        onConfirm = {
            if (!busy) {
                // A blank token never reaches `Paper.kill`. The message is shown instead and
                // `busy` stays false.
                if (token.isBlank()) {
                    errorText = "Enter the live key (token)."
                } else {
                    busy = true
                    // Clears the previous failure so the dialog does not show stale text during a
                    // new attempt.
                    errorText = null
                    scope.launch {
                        // onKilled and onDone run only after kill returns; a refusal (a wrong
                        // token, the server not ready) stays in the dialog as its text.
                        try {
                            Paper.kill(strategy.id, token, closeOpen)
                        } catch (e: Exception) {
                            // Cancellation is rethrown so the coroutine ends, rather than being
                            // shown to the user as a kill error.
                            if (e is CancellationException) throw e
                            // The error text from `liveError` appears under the field, and `busy`
                            // is reset so the user can fix the key and confirm again.
                            errorText = liveError(e)
                            busy = false
                            return@launch
                        }
                        // This point is reached only when `Paper.kill` returned without throwing.
                        busy = false
                        onKilled()
                        onDone()
                    }
                }
            }
        },
        message = "This voids the live key, so no more orders can be placed. Choose what happens to the positions that are open now.",
        destructive = true,
    ) {
        Column {
            // The field writes the raw text into `token`, and the blank check above is the only
            // test applied before the kill.
            OutlinedTextField(value = token, onValueChange = { token = it }, singleLine = true)
            Switch(checked = closeOpen, onCheckedChange = { closeOpen = it })
            errorText?.let { Text(it) }
        }
    }
}

@Composable
internal fun LegPnlPanel(symbol: String, trades: List<PaperTrade>) {
    // The trades are filtered again only when either the list or the symbol changes.
    val legTrades = remember(trades, symbol) {
        trades.filter { it.symbol == symbol }
    }
    // Cumulative realised P&L per closed trade, ending with the open trades' P&L added now
    val series = remember(legTrades) {
        // Sorting by exit time makes the cumulative line advance in time order even if trades
        // arrive unordered.
        val closed = legTrades.filter { !it.open }.sortedBy { it.tExit }
        // With no closed trades there is no series, so the panel draws no chart, even if the leg
        // has open trades.
        if (closed.isEmpty()) {
            null
        } else {
            val times = ArrayList<Long>()
            val values = ArrayList<Double>()
            // The line starts at zero at the earliest entry of any leg trade, open or closed.
            // Example: entries from t=10, closed +5 at t=20 and −2 at t=30, one open trade at +3.
            // This gives times [10, 20, 30, now] and values [0, 5, 3, 6].
            times.add(legTrades.minOf { it.tEntry })
            values.add(0.0)
            var cumulative = 0.0
            for (trade in closed) {
                cumulative += trade.pnl
                times.add(trade.tExit)
                values.add(cumulative)
            }
            // The final point uses the clock at the moment the series is built, and is rebuilt
            // only when `legTrades` changes.
            times.add(System.currentTimeMillis())
            values.add(cumulative + legTrades.filter { it.open }.sumOf { it.pnl })
            PaperSeries(times, values)
        }
    }
    // The chart selection is cleared whenever the panel switches to another symbol.
    var selected by remember(symbol) { mutableStateOf<Int?>(null) }
    Panel(
        modifier = Modifier,
        outlined = false,
    ) {
        series?.let {
            PaperEquityChart(
                s = it,
                selected = selected,
                onSelect = { i -> selected = i },
                modifier = Modifier.fillMaxWidth(),
                height = 150.dp,
            )
        }
    }
}

@Composable
internal fun StrategyList(
    state: Paper.State,
    selectedId: String?,
    scope: CoroutineScope,
    keyed: HashMap<String, Rect>,
    onSelect: (PaperStrategy) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SummaryCard(state)
        // `key(s.id)` keeps each card's remembered state with its strategy when the list order
        // changes.
        state.items.forEachIndexed { index, s ->
            key(s.id) {
                StrategyCard(s, index, s.id == selectedId, keyed, onSelect)
            }
        }
    }
}

private fun setDetailText(selected: MutableState<String?>, id: String) {
    selected.value = id
}

internal fun resetCapitalAction(
    snack: KeyedHandlers,
    strategy: PaperStrategy,
    capitalText: MutableState<String>,
    pending: MutableState<String?>,
    strategyId: String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    resetCapital: suspend (String, Double) -> Unit,
) {
    // A non-numeric or empty entry gives null, and zero or negative amounts are also rejected. For
    // example, "abc" and "0" are refused, while "2500" resets to 2500.0.
    val amount = capitalText.value.toDoubleOrNull()
    if (amount == null || amount <= 0) {
        snack.registerNamedHandler("Enter a starting capital above 0", null, null)
    } else {
        // `pending` is cleared only on valid input, so an invalid amount leaves the confirmation
        // open for correction.
        pending.value = null
        runStrategyAction(
            scope,
            snack,
            busy,
            reload,
            "Reset ${strategy.name}",
        ) { resetCapital(strategyId, amount) }
    }
}

private fun createTextState(): MutableState<String?> {
    return mutableStateOf(null)
}

private fun clearTextState(pending: MutableState<String?>) {
    pending.value = null
}

private fun incrementCounterC(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

/** Run one strategy action with the shared busy/error/refresh handling. */
internal fun runStrategyAction(
    scope: CoroutineScope,
    snack: KeyedHandlers,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    done: String,
    block: suspend () -> Unit,
) {
    // `busy`, the result message and the reload counter are all updated inside the coroutine,
    // after `block` has finished.
    scope.launch {
        busy.value = true
        try {
            block()
            // The success text is sent only when `block` returned without throwing.
            snack.registerNamedHandler(done, null, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // This fallback text is used when the exception has no message.
            snack.registerNamedHandler(e.message ?: "That did not work", null, null)
        }
        // On both success and failure, `busy` is cleared and `reload` goes up by one.
        busy.value = false
        reload.intValue = reload.intValue + 1
    }
}

// Tapping the selected id again clears the selection.
private fun toggleDetailText(selected: MutableState<String?>, id: String) {
    // Example: with "a" shown, toggling "a" gives null and toggling "b" gives "b".
    val shown = selected.value
    selected.value = if (shown == id) null else id
}

internal fun startStopAction(
    strategy: PaperStrategy,
    pending: MutableState<String?>,
    strategyId: String,
    scope: CoroutineScope,
    snack: KeyedHandlers,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    send: suspend (String, String) -> Unit,
) {
    // This must only be called while `pending` holds a command. "stop" gives "Stopped <name>", and
    // any other value gives "Started <name>". The same value is passed to `send` as its second
    // argument.
    val requested = pending.value!!
    pending.value = null
    runStrategyAction(
        scope,
        snack,
        busy,
        reload,
        "${if (requested == "stop") "Stopped" else "Started"} ${strategy.name}",
    ) { send(strategyId, requested) }
}

private fun createFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun detailWriteHandler(selected: MutableState<String?>, id: String) {
    selected.value = id
}

private fun incrementCounterA(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

private fun clearActiveState(pending: MutableState<String?>) {
    pending.value = null
}

// Closes the confirmation and marks the server as not reachable yet.
private fun serverNotReady(
    snack: KeyedHandlers,
    pending: MutableState<String?>,
    unavailable: MutableState<Boolean>,
) {
    // Clears the confirmation, sets `unavailable`, and reports "Server not ready".
    pending.value = null
    unavailable.value = true
    snack.registerNamedHandler("Server not ready", null, null)
}

private fun serverNotReadyB(
    snack: KeyedHandlers,
    pending: MutableState<String?>,
    unavailable: MutableState<Boolean>,
) {
    pending.value = null
    unavailable.value = true
    snack.registerNamedHandler("Server not ready", null, null)
}

private fun incrementCounterB(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

private fun createFilterState(): MutableState<String> {
    return mutableStateOf("all")
}

private fun detailWriteHandlerB(selected: MutableState<String?>, id: String) {
    selected.value = id
}

private fun filterWrite(filter: MutableState<String>, value: String) {
    filter.value = value
}

internal fun killHandler(
    snack: KeyedHandlers,
    strategy: PaperStrategy,
    pending: MutableState<String?>,
    reload: MutableIntState,
) {
    // Unlike `runStrategyAction`, this touches no `busy` flag and runs nothing. It only closes the
    // confirmation, reports, and adds one to `reload`.
    pending.value = null
    snack.registerNamedHandler("Kill sent for " + strategy.name, null, null)
    reload.intValue = reload.intValue + 1
}

// Closes the confirmation and launches the confirmed work.
private fun sendHandler(
    scope: CoroutineScope,
    pending: MutableState<String?>,
    work: suspend CoroutineScope.() -> Unit,
) {
    // `pending` is cleared before the launch, so the confirmation closes at once rather than after
    // the work finishes.
    pending.value = null
    scope.launch(block = work)
}

private fun clearDetailTextC(pending: MutableState<String?>) {
    pending.value = null
}

private fun clearDetailTextB(pending: MutableState<String?>) {
    pending.value = null
}

private fun clearDetailText(pending: MutableState<String?>) {
    pending.value = null
}

/** Totals across every paper strategy: capital, equity, profit or loss, and today's or open-trade result. */
@Composable
internal fun SummaryCard(state: Paper.State) {
    val strategies = state.items
    // Only the exact status string "running" is counted.
    val running = strategies.count { it.status == "running" }
    val initialAll = strategies.sumOf { it.capital0 }
    val equityAll = strategies.sumOf { it.equity }
    val pnlAll = equityAll - initialAll
    // The zero check avoids dividing by zero when there is no capital. Example: capital 1000 and
    // equity 1100 give a profit of 100 and 10 percent.
    val pctAll = if (initialAll > 0) (pnlAll / initialAll) * 100 else 0.0
    // Today's figure only when every strategy reports one.
    val todayAll = if (strategies.isNotEmpty() && strategies.all { it.pnlToday != null })
        strategies.sumOf { it.pnlToday ?: 0.0 } else null
    // Amounts are in USDT only when every strategy runs on Binance.
    val unit = if (strategies.isNotEmpty() && strategies.all { it.exchange.equals("binance", true) }) "USDT" else ""
    Panel(accent = false) {
        SectionHeader(
            "Paper trading", subtitle = "$running running of ${strategies.size}" +
                if (unit.isNotEmpty()) "  ·  amounts in $unit" else "",
            trailing = {
                if (state.offline) Pill("OFFLINE", Modifier, palette().pending)
            },
        )
        // When offline, a note explains that the numbers come from local storage.
        if (state.offline)
            MutedText(
                "The server did not answer; these are the last numbers saved on this phone.",
                Modifier.padding(bottom = sectionGap),
                palette().muted,
            )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(itemGap)) {
            StatCell("Capital", paperMoney(initialAll), Modifier.weight(1f))
            StatCell("Equity now", paperMoney(equityAll), Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth().padding(top = itemGap), horizontalArrangement = Arrangement.spacedBy(itemGap)) {
            StatCell(
                "Profit / loss, all time", paperSigned(pnlAll), Modifier.weight(1f), subtitle = paperPct(pctAll),
                isAscending = if (pnlAll > 0) true else if (pnlAll < 0) false else null,
                valueColor = paperColor(pnlAll),
            )
            if (todayAll != null)
                StatCell(
                    "Today", paperSigned(todayAll), Modifier.weight(1f),
                    subtitle = if (initialAll > 0) paperPct(todayAll / initialAll * 100) else null,
                    isAscending = if (todayAll > 0) true else if (todayAll < 0) false else null,
                    valueColor = paperColor(todayAll),
                )
            else {
                // This cell appears only when `todayAll` is null, and sums `unrealized` across all
                // strategies.
                val openAll = strategies.sumOf { it.unrealized }
                StatCell("Open trades", paperSigned(openAll), Modifier.weight(1f), valueColor = paperColor(openAll))
            }
        }
    }
}

/**
 * One simulated trade, drawn as a small coloured card.
 *
 * The card is tinted by where the trade ran, live or paper. When that is unknown it takes
 * the open-trade colour while the trade is still open, and otherwise the colour of its
 * profit or loss.
 */
@Composable
internal fun TradeCard(t: PaperTrade, onClick: () -> Unit) {
    // The theme is read once for the whole card.
    val b = palette()
    // A known `real` value picks the live or paper colour. Only when it is null does the open
    // state or the sign of the profit choose the colour.
    val accent = when (t.real) {
        true -> b.live; false -> b.paper; null -> if (t.open) b.pending else
            paperColor(t.pnl)
    }
    // One accent colour serves as both a faint 10-percent fill and a 60-percent border, so the
    // whole card matches its tint.
    Column(
        Modifier.fillMaxWidth().padding(top = sectionGap)
            .background(accent.copy(alpha = 0.1f), cardShape)
            .border(hairline, accent.copy(alpha = 0.6f), cardShape)
            .padding(itemGap)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(paperBase(t.symbol) + " " + t.side.lowercase() +
                    (if (t.open) ", still open" else ""),
                    style = b.type.cardTitle)
                // Open trades get an "Open " prefix and the pending colour. Closed trades are
                // coloured by the sign of their profit.
                Text((if (t.open) "Open " else "") + paperSigned(t.pnl) + "  " + paperPct(t.pnlPct),
                    color = if (t.open) b.pending else paperColor(t.pnl),
                    style = b.type.body.merge(Kit.tabular))
            }
            // The LIVE or PAPER pill appears only when `real` is known.
            t.real?.let {
                Pill(if (it) "LIVE" else "PAPER",
                    Modifier.padding(end = sectionGap),
                    if (it) b.live else b.paper)
            }
            IconAction(onClick, "Close the trade card", color = b.iconTint, icon = AppIcons.Close)
        }
        // A blank tag shows as "-", and open trades show "open" instead of an exit time and price.
        KeyValues(listOf(
            "In" to "${paperTime(t.tEntry)}\n@ ${paperPx(t.entry)}",
            "Out" to if (t.open) "open" else "${paperTime(t.tExit)}\n@ ${paperPx(t.exit)}",
            "Quantity" to qtyText(t.qty),
            "Fees" to "%.2f".format(t.fees),
            "Reason" to t.tag.let { if (it.isBlank()) "-" else it },
        ), Modifier.padding(top = sectionGap), panelWidth = 4)
    }
}

@Composable
internal fun TradeRow(trade: PaperTrade, highlighted: Boolean, onClick: () -> Unit) {
    val finished = !trade.open
    // Open trades use the theme's primary colour, because their profit is not final.
    val accent = if (finished) paperColor(trade.pnl) else appTheme.primary
    // The expanded state is remembered per trade id, so it does not carry over to another trade
    // shown in this slot.
    var expanded by remember(trade.id) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().rowStyle()) {
        ExpandableSection(
            title = "${paperBase(trade.symbol)} ${trade.side.lowercase()}  " +
                "${paperTime(trade.tEntry)} → ${if (finished) paperTime(trade.tExit) else "open"}",
            modifier = if (highlighted)
                Modifier.background(appTheme.highlight.copy(alpha = 0.14f), containerShape)
            else Modifier,
            subtitle =
                "" +
                (trade.real?.let { if (it) "LIVE  ·  " else "PAPER  ·  " } ?: "") +
                "in ${paperPx(trade.entry)}  out ${if (finished) paperPx(trade.exit) else "-"}  " +
                "qty ${qtyText(trade.qty)}  fees ${"%.2f".format(trade.fees)}" +
                (if (trade.fillCount > 0) "  ·  ${trade.fillCount} fills" else "") +
                (if (!trade.tag.isNullOrEmpty()) "  ·  ${trade.tag}" else ""),
            trailing = {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        paperSigned(trade.pnl),
                        style = appTheme.typography.body2.merge(Kit.tabular),
                        fontWeight = FontWeight.Bold,
                        color = accent,
                    )
                    Text(
                        paperPct(trade.pnlPct),
                        style = appTheme.typography.caption.merge(Kit.tabular),
                        color = accent,
                    )
                }
            },
            onClick = {
                // Only trades with child fills can be expanded
                if (trade.fills.isNotEmpty()) expanded = !expanded
                onClick()
            },
        )
        AnimatedVisibility(
            visible = expanded && trade.fills.isNotEmpty(),
            enter = expandVertically(motionSpring()) + fadeIn(motionTween(200)),
            exit = shrinkVertically(motionSpring()) + fadeOut(motionTween(120)),
        ) {
            Column(modifier = Modifier.padding(start = spacingInset, bottom = spacingGap)) {
                Text(
                    "Child fills",
                    style = appTheme.typography.caption,
                    color = appTheme.onSurface,
                )
                // Each fill appears on its own line with its time, quantity and price.
                trade.fills.forEach { fill ->
                    Text(
                        paperTime(fill.t) + "   " + qtyText(fill.qty) + " @ " + paperPx(fill.price),
                        style = appTheme.typography.micro.merge(Kit.tabular),
                    )
                }
            }
        }
    }
}
