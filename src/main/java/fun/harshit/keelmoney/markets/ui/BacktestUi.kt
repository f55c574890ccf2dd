/*
 * Runs strategy backtests against the markets backtest endpoint and shows the outcome as a tab of
 * panels. BacktestTab owns all form, queue, saved-strategy and result state and passes those state
 * holders into runBacktest and runRawSpecs. Those functions store the form fields under btu_ keys,
 * launch a coroutine that posts a request body, parse the reply into a BtResult, and then set
 * result, err and busy. A successful run increments runCount, and that change scrolls the result
 * into view. The tab also pushes its current label and callbacks into the shared BacktestBarState,
 * which BacktestRunBar reads on narrow windows. Saved strategies are kept as one JSON array under
 * btg_saved, written by storeSaved and read by loadSaved.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontFamily
import app.ui.HintLabel
import app.ui.ComposeHelpers.KeyValueList
import app.ui.PanelContent.panelLocal as LocalSnack
import app.ui.SmallLabel
import app.ui.TwoPane
import app.ui.AppTheme.current as keelTheme
import app.ui.ComposeHelpers.listItem
import app.ui.RenderParams.primarySpec as motionSpring
import app.ui.RenderParams.createSpec as motionTween
import app.ui.showCacheChip
import app.ui.SpacingScale.getSpacingB as spacingB
import app.ui.SpacingScale
import app.ui.surfaceOrbitModifier
import app.ui.surfacePlatform
import app.ui.windowSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import `fun`.harshit.keelmoney.markets.MarketsStore
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.ExperimentalFoundationApi
import app.ui.*

internal val KINDS = listOf("ema" to "EMA crossover", "sma" to "SMA crossover", "rsi" to "RSI levels", "macd" to "MACD crossover")
/**
 * Display names for the parameter keys that defaults() returns for each strategy kind.
 */
internal val LABEL = mapOf("fast" to "Fast", "slow" to "Slow", "len" to "RSI length", "buy" to "Buy below", "sell" to "Sell above", "signal" to "Signal")
/**
 * Metric sections, each pairing a key of the parsed metrics map with its label; show() picks the
 * suffix from the key, so returnX and buyHoldX get "x" and keys ending in Pct get "%".
 */
internal val GROUPS = listOf(
    "Growth" to listOf("returnX" to "Total return", "cagrPct" to "Per year", "buyHoldX" to "Just holding", "buyHoldCagrPct" to "Holding, per year", "alphaPct" to "Beyond holding, per year"),
    "Risk" to listOf("maxDrawdownPct" to "Worst drop", "maxDrawdownDays" to "Longest wait to recover (days)", "volPct" to "Swings (volatility)", "var95Pct" to "A bad bar (VaR 95%)", "beta" to "Follows the market (beta)"),
    "Quality" to listOf("sharpe" to "Sharpe", "sortino" to "Sortino", "calmar" to "Calmar", "omega" to "Omega"),
    "Trading" to listOf("trades" to "Trades", "winRatePct" to "Winners", "profitFactor" to "Profit factor", "payoffRatio" to "Win size vs loss size", "expectancyPct" to "Average trade", "exposurePct" to "Time invested"),
)

/**
 * The in-depth analysis under the result: a calendar-year grid, a month-by-month grid, the
 * worst stretches, the bull/bear/sideways regimes, how it behaved around famous events and
 * the yearly correlation. Each panel shows only when its data is there.
 */
@Composable
private fun AnalysisPanels(result: BtResult) {
    // Replies in the older single-stats shape are parsed with an empty runs list, so no analysis
    // panel shows for them.
    val runs = result.runs
    if (runs.isEmpty()) return
    // One yearly table per run, but a single shared set of year columns built from every run's
    // year strings. For example, run A with 2019 and 2020 and run B with 2020 and 2021 give the
    // columns 2019, 2020 and 2021, sorted as text.
    val tables = runs.map { run -> run.arr("yearly") }    // calendar years, one grid
    val yearCols = tables.flatMap { list -> list.mapNotNull { it.str("year") } }.distinct().sorted()
    // A monospace copy of the small text style, passed to the year grid.
    val mono = keelTheme().type.small.copy(fontFamily = FontFamily.Monospace)
    if (yearCols.isNotEmpty()) {
        Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
            YearByYearPanel(yearCols, result, tables, mono)(this)
        }
    }

    // Indexing runs[0] is safe here because the empty case returned above. The month grid needs
    // more than three entries, so a window of three months or fewer shows no grid.
    val months = result.runs[0].arr("monthly")    // month-by-month grid (first run)
    if (months.size > 3) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
        MonthByMonthPanel(result, months)(this)
    }

    // Only the first run's drawdowns are listed, even when several strategies were compared.
    val worst = result.runs[0].arr("worstStretches")    // the deepest drawdowns
    if (worst.isNotEmpty()) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
        Worst(result, worst)
    }

    val regimes = result.runs[0].arr("regimes")    // bull/bear/sideways split (first run)
    if (regimes.isNotEmpty()) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
        Regimes(result, regimes)
    }

    val events = result.runs[0].arr("events")    // famous events inside the window (first run)
    if (events.isNotEmpty()) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
        Events(result, events)
    }

    // A missing or non-array yearlyCorrelation gives an empty list, and entries that are not
    // objects are dropped, so the panel is skipped rather than failing.
    val correlations = result.comparison?.get("yearlyCorrelation")
        ?.let { it as? JsonArray }.orEmpty().mapNotNull { it as? JsonObject }
    if (correlations.isNotEmpty()) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
        CorrelationByYearPanel(correlations)()
    }
}

/** The run bar of the backtest tab; it shows while [BacktestBarState.visible] is set. */
@Composable
fun BacktestRunBar(modifier: Modifier = Modifier) {
    // The visibility flag and the bar's callbacks are written by BacktestTab's SideEffect; this
    // composable only reads them.
    val bar = BacktestBarState
    AnimatedVisibility(
        visible = bar.visible,
        modifier = modifier,
        enter = expandVertically(motionSpring()) + fadeIn(motionTween(200)),
        exit = shrinkVertically(motionSpring()) + fadeOut(motionTween(120)),
    ) { BacktestRunBarContent(bar)() }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun BacktestTab() {
    val store = MarketsEnv.store
    val scope = rememberCoroutineScope()
    // Each field starts from the value that the last run stored under its btu_ key, or from a
    // fixed default. rememberSaveable keeps in-progress edits across recreation.
    val market = rememberSaveable { mutableStateOf(store.kvGet("btu_market") ?: "Binance") }
    val symbol = rememberSaveable { mutableStateOf(store.kvGet("btu_symbol") ?: "BTCUSDT") }
    val interval = rememberSaveable {
        // A stored interval other than 1d, 1h or 1m falls back to 1d.
        mutableStateOf((store.kvGet("btu_interval") ?: "1d").takeIf { it in listOf("1d", "1h", "1m") } ?: "1d")
    }
    val from = rememberSaveable { mutableStateOf(store.kvGet("btu_from") ?: "2018-01-01") }
    val fee = rememberSaveable { mutableStateOf(store.kvGet("btu_fee") ?: "0.1") }
    val side = rememberSaveable { mutableStateOf(store.kvGet("btu_side") ?: "long") }
    val stop = rememberSaveable { mutableStateOf(store.kvGet("btu_stop") ?: "0") }
    // The kind is not persisted, so the form always opens on ema. Its values are seeded as
    // whole-number strings, for example 9.0 becomes "9".
    val kind = rememberSaveable { mutableStateOf("ema") }
    val vals = rememberSaveable {
        mutableStateOf<Map<String, String>>(HashMap(defaults("ema").mapValues { it.value.toInt().toString() }))
    }
    val queue = remember { mutableStateListOf<BtStrat>() }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf("") }
    // Restores the last reply stored under btu_last. A parse error, including one from a truncated
    // stored reply, is swallowed by runCatching and yields no result.
    val result = remember {
        mutableStateOf(runCatching { store.kvGet("btu_last")?.let { parse(Json.parseToJsonElement(it)) } }.getOrNull())
    }
    val open = rememberSaveable { mutableStateOf<String?>(null) }
    val logScale = rememberSaveable { mutableStateOf(true) }
    // Read once when the tab is first composed; each later save replaces this value and writes it
    // back through storeSaved.
    val saved = remember { mutableStateOf(loadSaved()) }
    val picked = remember { mutableStateListOf<String>() }
    val builder = remember { mutableStateOf<Saved?>(null) }
    val building = remember { mutableStateOf(false) }
    val ruling = remember { mutableStateOf(false) }
    val snack = LocalSnack.current
    // The 600 dp threshold picks both the two-pane layout and whether the actions sit inline or in
    // the separate run bar.
    val wide = windowSize().widthDp >= 600
    // Counts successful runs. It is only incremented by the run functions and keys the scroll
    // effect below.
    val runCount = remember { mutableIntStateOf(0) }
    val resultReq = remember { BringIntoViewRequester() }

    // After each finished run, scroll the result into view.
    LaunchedEffect(runCount.intValue) {
        // The initial value of 0 is skipped, so opening the tab with a restored result does not
        // scroll.
        if (runCount.intValue <= 0) return@LaunchedEffect
        // Waits briefly before asking the result panel to come into view; a failure of that
        // request is ignored.
        delay(80)
        runCatching { resultReq.bringIntoView() }
    }

    fun current(): BtStrat = currentQueueItem(kind, vals)

    fun runRaw(specs: List<JsonObject>) = runRawSpecs(specs, market, symbol, interval, from, fee, store, scope, busy, err, result, runCount)

    // Picks what to run in this order: the picked saved strategies, then the queue, then the
    // single strategy in the form.
    fun run() = runBacktest(picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee, store, busy, err, result, runCount, kind, vals)

    // Two or more queued items give "Compare n". Otherwise, picked strategies give "Run" plus the
    // queue and picked counts added together, for example 1 queued and 2 picked give "Run 3". A
    // single queued item alone gives "Run".
    val runLabel = if (queue.size >= 2) "Compare " + queue.size
        else if (picked.isNotEmpty()) "Run " + (queue.size + picked.size)
        else "Run"

    // Runs after every successful recomposition, so the shared bar always holds lambdas that
    // capture this composition's state. The bar is hidden on wide windows and while either builder
    // is open.
    SideEffect {
        val bar = BacktestBarState
        bar.visible = !wide && !ruling.value && !building.value
        bar.busy = busy.value
        bar.runLabel = runLabel
        // Saving is offered only when nothing is picked, because the form strategy is what gets
        // saved.
        bar.canSave = picked.isEmpty()
        bar.onRun = { run() }
        // Saves the form strategy as a raw spec with the current side and stop and with an empty
        // graph. Any saved entry with the same name is removed first, so a re-saved name moves to
        // the end of the list.
        bar.onSave = {
            val strat = current()
            val spec = rawStrategyJson(strat, side.value, stop.value)
            saved.value = saved.value.filter { it.name != strat.name } + Saved(strat.name, emptyList(), spec)
            storeSaved(saved.value)
            snack.show("Saved \"" + strat.name + "\" under My strategies", null, null)
        }
    }
    // Hides the shared bar when the tab leaves composition; otherwise the last visible flag would
    // remain set.
    DisposableEffect(Unit) { onDispose { BacktestBarState.visible = false } }

    val setupBlock: @Composable ColumnScope.() -> Unit = {
        Panel(surfaceOrbitModifier(Modifier), highlight = false) {
            // Receives the same state holders as the run functions, so edits and runs made here
            // update the state that the result block reads.
            SetupBlock(kind, vals, queue, market, symbol, interval, from, fee, store, scope, side, stop, busy, picked, saved, err, result, runCount)
            // Wide windows have no run bar, so the run, compare and clear buttons sit here.
            if (wide) Row(horizontalArrangement = Arrangement.spacedBy(spacingB())) {
                SetupActionsLambda(queue, market, symbol, interval, from, fee, store, scope, side, stop, kind, vals, busy, picked, saved, err, result, runCount)()
            }
        }
        Panel(surfaceOrbitModifier(Modifier), highlight = false) {
            BtListContent(saved, picked, snack, builder, ruling, building, queue, market, symbol, interval, from, fee, store, scope, side, stop, kind, vals, busy, err, result, runCount)
        }
    }
    // Shows nothing until a result exists. After that the panels appear in this order: headline,
    // metrics, pairwise correlations, analysis and trades.
    val resultBlock: @Composable ColumnScope.() -> Unit = {
        val r = result.value
        if (r != null) {
            // The scroll request is attached to this headline panel, so each finished run brings
            // the headline into view.
            Panel(surfaceOrbitModifier(surfacePlatform(Modifier)).bringIntoViewRequester(resultReq), highlight = true) {
                ResultBlockLambda(r, market, symbol, interval, from, fee, store, scope, side, stop, kind, vals, logScale, busy, picked, queue, saved, err, result, runCount).invoke(this)
            }
            Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
                ResultMetricsContent(r, open)(this)
            }
            // The correlation panel shows only when the comparison holds a non-empty correlations
            // array.
            val correlations = (r.comparison?.get("correlations") as? JsonArray)?.takeIf { it.isNotEmpty() }
            if (correlations != null) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
                ComparisonItemsLambda(correlations, r)(this)
            }
            AnalysisPanels(r)
            if (r.trades.isNotEmpty()) Panel(surfaceOrbitModifier(surfacePlatform(Modifier))) {
                TradesListLambda(r)(this)
            }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(spacingB())) {
        // On wide windows the two blocks sit side by side with a 0.4 split; on narrow windows they
        // are stacked.
        if (wide) {
            TwoPane(
                true,
                { Column(verticalArrangement = Arrangement.spacedBy(spacingB())) { setupBlock() } },
                { Column(verticalArrangement = Arrangement.spacedBy(spacingB())) { resultBlock() } },
                fraction = 0.4f,
            )
        } else {
            setupBlock()
            resultBlock()
        }
        // builder holds the saved entry being edited; when it is null, the rule builder starts
        // from the name "My strategy" and the EMA crossover preset rules.
        if (ruling.value) {
            val name = builder.value?.name ?: "My strategy"
            val rules = builder.value?.rules ?: presetRules("EMA crossover")
            // Three callbacks: close, save, and save then run. Both saving callbacks replace any
            // saved entry with the same name. The run callback closes the dialog before sending
            // the spec through the raw path.
            RuleBuilder(
                name, rules,
                { ruling.value = false },
                { n, set, spec ->
                    saved.value = saved.value.filter { it.name != n } + Saved(n, emptyList(), spec, set)
                    storeSaved(saved.value)
                },
                { n, set, spec ->
                    saved.value = saved.value.filter { it.name != n } + Saved(n, emptyList(), spec, set)
                    storeSaved(saved.value)
                    ruling.value = false
                    runRaw(listOf(spec))
                },
            )
        }
        // Opens the node-graph builder; entries saved from it keep their nodes and no rule set.
        if (building.value) {
            val name = builder.value?.name ?: "My strategy"
            val graph = builder.value?.graph ?: starterGraph("EMA crossover")
            StrategyBuilder(
                name, graph,
                { building.value = false },
                { n, nodes, spec ->
                    saved.value = saved.value.filter { it.name != n } + Saved(n, nodes, spec)
                    storeSaved(saved.value)
                },
                { n, nodes, spec ->
                    saved.value = saved.value.filter { it.name != n } + Saved(n, nodes, spec)
                    storeSaved(saved.value)
                    building.value = false
                    runRaw(listOf(spec))
                },
            )
        }
    }
}

/** The strategy in the form; a field that does not parse takes the kind's default. */
internal fun currentQueueItem(kind: MutableState<String>, vals: MutableState<Map<String, String>>): BtStrat =
    BtStrat(kind.value, vals.value.mapValues { (k, v) -> v.toDoubleOrNull() ?: defaults(kind.value)[k]!! })

/**
 * Sends ready-made raw strategy specs. Side and stop are not stored here because each spec carries
 * its own. Any market name containing "Perp" is sent as "perp" and every other name as "spot", so
 * "Binance" becomes spot. The symbol is trimmed, uppercased and sent as a one-element symbols
 * array.
 */
internal fun runRawSpecs(
specs: List<JsonObject>, market: MutableState<String>, symbol: MutableState<String>, interval: MutableState<String>,
from: MutableState<String>, fee: MutableState<String>, store: MarketsStore, scope: CoroutineScope, busy: MutableState<Boolean>,
err: MutableState<String>, result: MutableState<BtResult?>, runCount: MutableIntState,
) {
    listOf(
        "btu_market" to market.value, "btu_symbol" to symbol.value, "btu_interval" to interval.value,
        "btu_from" to from.value, "btu_fee" to fee.value,
    ).forEach { (k, v) -> store.kvPut(k, v) }
    busy.value = true
    err.value = ""
    scope.launch {
        try {
            val body = buildJsonObject {
                put("raw", true)
                put("common", buildJsonObject {
                    put("market", if (market.value.contains("Perp")) "perp" else "spot")
                    put("symbols", buildJsonArray { add(symbol.value.trim().uppercase()) })
                    put("interval", interval.value)
                    put("from", from.value.trim())
                    put("to", "now")
                    // An unparseable fee such as "abc" is sent as 0.1. Slippage is fixed at 0.05
                    // in both run paths.
                    put("feePct", fee.value.toDoubleOrNull() ?: 0.1)
                    put("slippagePct", 0.05)
                })
                put("strategies", buildJsonArray { specs.forEach { add(it) } })
            }
            val r = MarketsEnv.api.post("/actions/markets/backtest", body)
            // The request and reply are handed to MarketsIngest before parsing, so error replies
            // reach it too.
            MarketsIngest.backtest(body, r)
            val parsed = parse(r)
            // A reply that parse cannot read turns into an error message; the previous result
            // stays on screen.
            if (parsed == null) {
                err.value = errText(r)
            } else {
                result.value = parsed
                runCount.intValue = runCount.intValue + 1
                // The stored reply is cut at 190000 characters. A cut reply is no longer valid
                // JSON, so the restore at the top of BacktestTab then yields no result
                // instead of a partial one.
                store.kvPut("btu_last", r.toString().take(190000))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so that the coroutine actually stops when its scope is
            // cancelled, instead of showing the exception as an error.
            if (e is CancellationException) throw e
            val message = e.message ?: "Failed"
            // A message containing "429" is replaced with a wait-and-retry hint. Any other message
            // is shown as it is, and an exception without a message shows "Failed".
            err.value = if (message.contains("429")) "The server is already running a backtest. Try again in a minute." else message
        }
        busy.value = false
    }
}

/** Runs the picked saved strategies, the queue or the form (BacktestTab's Run). */
internal fun runBacktest(
picked: SnapshotStateList<String>, queue: SnapshotStateList<BtStrat>, scope: CoroutineScope, side: MutableState<String>,
stop: MutableState<String>, saved: MutableState<List<Saved>>, market: MutableState<String>, symbol: MutableState<String>,
interval: MutableState<String>, from: MutableState<String>, fee: MutableState<String>, store: MarketsStore,
busy: MutableState<Boolean>, err: MutableState<String>, result: MutableState<BtResult?>, runCount: MutableIntState,
kind: MutableState<String>, vals: MutableState<Map<String, String>>,
) {
    // Picked saved specs come first and queued form strategies are appended as raw specs with the
    // current side and stop; for example, 2 picked and 1 queued send 3 specs. The form's own
    // strategy is not added on this path.
    if (picked.isNotEmpty()) {
        val extra = if (queue.isNotEmpty()) queue.map { rawStrategyJson(it, side.value, stop.value) } else emptyList()
        runRawSpecs(saved.value.filter { it.name in picked }.map { it.spec } + extra, market, symbol, interval, from, fee, store, scope, busy, err, result, runCount)
        return
    }
    // A non-empty queue replaces the form entirely; the form's strategy runs only when the queue
    // is empty.
    val list = if (queue.isEmpty()) listOf(currentQueueItem(kind, vals)) else queue.toList()
    // Unlike the raw path, this path also stores side and stop, because they go into the common
    // block rather than into each strategy.
    listOf(
        "btu_market" to market.value, "btu_symbol" to symbol.value, "btu_interval" to interval.value,
        "btu_from" to from.value, "btu_fee" to fee.value, "btu_side" to side.value, "btu_stop" to stop.value,
    ).forEach { (k, v) -> store.kvPut(k, v) }
    busy.value = true
    err.value = ""
    scope.launch {
        try {
            // In this body the market name is sent unchanged and the symbol as a single string.
            // The stop is added only when it parses to a positive number, so "0" or "x" leave it
            // out and "5" is sent as 5.
            val body = buildJsonObject {
                put("common", buildJsonObject {
                    put("market", market.value)
                    put("symbol", symbol.value.trim().uppercase())
                    put("interval", interval.value)
                    put("from", from.value.trim())
                    put("to", "now")
                    put("feePct", fee.value.toDoubleOrNull() ?: 0.1)
                    put("slippagePct", 0.05)
                    put("side", side.value)
                    (stop.value.toDoubleOrNull() ?: 0.0).takeIf { it > 0.0 }?.let { put("stopLossPct", numJson(it)) }
                })
                put("strategies", buildJsonArray { list.forEach { add(strategyJson(it)) } })
            }
            val r = MarketsEnv.api.post("/actions/markets/backtest", body)
            MarketsIngest.backtest(body, r)
            val parsed = parse(r)
            if (parsed == null) {
                err.value = errText(r)
            } else {
                result.value = parsed
                runCount.intValue = runCount.intValue + 1
                // Same 190000-character cap as in runRawSpecs; a cut reply fails to parse on
                // restore.
                store.kvPut("btu_last", r.toString().take(190000))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val message = e.message ?: "Failed"
            err.value = if (message.contains("429")) "The server is already running a backtest. Try again in a minute." else message
        }
        busy.value = false
    }
}


/**
 * Lists the first run's drawdowns. A recovered value of JSON null reads back as the text "null"
 * and is shown as not recovered. Days are truncated, so 12.7 shows as 12.
 */
@Composable
private fun Worst(result: BtResult, bad: List<JsonObject>) {
    SmallLabel("Worst stretches: " + result.names[0])
    bad.forEach { d ->
        val rec = d.str("recovered")?.takeIf { it != "null" }
        Text("−" + d.str("depthPct") + "%  from " + d.str("from") + " to " + d.str("low") +
            (if (rec != null) ", back at the old high on $rec" else ", not recovered yet") + "  (" + d.str("days")?.toDoubleOrNull()?.toInt() + " days)",
            Modifier.padding(top = SpacingScale.spacingExtraSmall), style = keelTheme().type.small)
    }
}

/**
 * One chip per regime of the first run; the regime name gets its first letter uppercased.
 */
@Composable
private fun Regimes(result: BtResult, regimes: List<JsonObject>) {
    SmallLabel("Bull, bear and sideways: " + result.names[0])
    HintLabel("A bull market is when just holding was up 20% or more over the last 90 days; a bear market is down 20% or more.")
    Column(modifier = Modifier.padding(top = spacingB()), verticalArrangement = Arrangement.spacedBy(spacingB())) {
        regimes.forEach { g -> showCacheChip((g.str("regime") ?: "").replaceFirstChar { it.uppercase() } + " · " + g.str("timePct") + "% of the time", subtitle = "Strategy " + g.str("strategyPctYear") + "% a year", value = "holding " + g.str("holdPctYear") + "% a year") }
    }
}

/**
 * The summary and the event list both come from the first run only.
 */
@Composable
private fun Events(result: BtResult, events: List<JsonObject>) {
    SmallLabel("Around famous events: " + result.names[0])
    val summary = result.runs[0]["eventsSummary"] as? JsonObject
    if (summary != null) {
        KeyValueList(items = listOf(
            "Beat holding" to summary.str("beatHoldingPct") + "% of " + summary.str("events") + " events",
            "Avg 30 days: strategy" to summary.str("avgStrategy30dPct") + "%",
            "Avg 30 days: holding" to summary.str("avgHold30dPct") + "%",
        ), modifier = Modifier.padding(vertical = spacingB()), panelWidth = 4)
    }
    events.forEach { e ->
        val d30 = (e["after"] as? JsonObject)?.get("30d") as? JsonObject
        listItem(text = e.str("date") + "  " + e.str("event"),
            secondary = "30 days later: strategy " + d30?.str("strategyPct") + "%, holding " + d30?.str("holdPct") + "%, worst dip " + d30?.str("worstDipPct") + "%" +
                if (e["inPositionThatDay"]?.jsonPrimitive?.booleanOrNull == true) "  · you were in" else "  · you were out")
    }
}

/**
 * A missing key or a non-array value gives an empty list, and entries that are not objects are
 * dropped.
 */
private fun JsonObject.arr(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/**
 * Places the whole tab in a lazy list as a single item.
 */
fun LazyListScope.backtestItems() { item { BacktestTab() } }
/**
 * Read from the current theme on every access rather than cached.
 */
internal val COLORS: List<Color> get() = keelTheme().series

// ── Building conditions and strategies ────────────────────────────────────────

private fun cross(a: JsonObject, b: JsonObject, dir: String) = JsonObject(mapOf("type" to JsonPrimitive("ind_cross"), "a" to a, "b" to b, "dir" to JsonPrimitive(dir)))
/**
 * Wraps the conditions in one group under a "conditions" array.
 */
private fun group(vararg conds: JsonObject) = JsonObject(mapOf("conditions" to JsonArray(conds.toList())))
/**
 * Each parameter value must be a Number, or the cast throws. Values go through numJson, so 9.0 is
 * sent as 9.
 */
private fun ind(name: String, params: Map<String, Any>, line: Int = 0) = JsonObject(mapOf("ind" to JsonPrimitive(name), "params" to JsonObject(params.mapValues { numJson((it.value as Number).toDouble()) }), "line" to JsonPrimitive(line)))
/**
 * Copies the indicator object and adds the type, the operator and the threshold; added keys
 * override any keys with the same name.
 */
private fun level(obj: JsonObject, op: String, v: Double) = JsonObject(obj + ("type" to JsonPrimitive("ind")) + ("op" to JsonPrimitive(op)) + ("value" to numJson(v)))
/**
 * Whole values below 1e12 in magnitude become Long, so 21.0 serialises as 21. Values like 0.5 or
 * 1e13 stay as doubles.
 */
private fun numJson(v: Double) = JsonPrimitive(if (v == kotlin.math.floor(v) && kotlin.math.abs(v) < 1e12) v.toLong() else v)
private fun jo(vararg kv: Pair<String, JsonElement>) = JsonObject(mapOf(*kv))
private fun js(s: String) = JsonPrimitive(s)

/**
 * Any kind that is not ema, sma or rsi gets the MACD defaults of 12, 26 and 9.
 */
internal fun defaults(kind: String): Map<String, Double> = when (kind) {
    "ema" -> mapOf("fast" to 9.0, "slow" to 21.0)
    "sma" -> mapOf("fast" to 20.0, "slow" to 50.0)
    "rsi" -> mapOf("len" to 14.0, "buy" to 30.0, "sell" to 70.0)
    else -> mapOf("fast" to 12.0, "slow" to 26.0, "signal" to 9.0)
}

/**
 * Null shows as an en dash. Magnitudes of 1000 or more are grouped with no decimals, so 12345.6
 * becomes "12,346". Smaller values keep two decimals with trailing zeros and the separator
 * stripped, so 2.50 becomes "2.5" and 3.00 becomes "3". Trimming ',' as well covers locales that
 * use a comma as the decimal separator.
 */
internal fun fmt(v: Double?): String {
    if (v == null) return "–"
    val a = kotlin.math.abs(v)
    return if (a >= 1000) "%,.0f".format(v) else "%.2f".format(v).trimEnd('0').trimEnd('.', ',')
}

/**
 * For example, returnX 2.5 gives "2.5x", maxDrawdownPct -31.2 gives "-31.2%" and sharpe 1.1 gives
 * "1.1".
 */
internal fun show(key: String, v: Double?): String = when {
    v == null -> "–"
    key == "returnX" || key == "buyHoldX" -> fmt(v) + "x"
    key.endsWith("Pct") -> fmt(v) + "%"
    else -> fmt(v)
}

/**
 * The content of a primitive value. JSON null gives the text "null", and a missing key or a
 * non-primitive value gives Kotlin null.
 */
internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.content

/**
 * Tries the top-level error first, then the first error of the first run, and finally the first
 * 200 characters of the raw reply.
 */
private fun errText(r: JsonElement): String {
    val d = r as? JsonObject
    val e = (d?.get("error") as? JsonPrimitive)?.content
        ?: ((d?.get("runs") as? JsonArray)?.firstOrNull() as? JsonObject)
            ?.let { (it["errors"] as? JsonArray)?.firstOrNull() as? JsonObject }
            ?.let { (it["error"] as? JsonPrimitive)?.content }
        ?: r.toString().take(200)
    return "The test could not run: $e"
}

/**
 * The comparison's leader is used only when there are several strategies. A leader name that is
 * not among the names falls back to index 0.
 */
internal fun leaderIdx(r: BtResult): Int {
    val leader = (r.comparison?.get("leader") as? JsonPrimitive)?.content
    val i = if (r.names.size > 1 && leader != null) r.names.indexOf(leader) else 0
    return if (i >= 0) i else 0
}

/**
 * Picks the same strategy as leaderIdx. Missing metrics show as dashes and missing years as "?".
 */
internal fun headline(r: BtResult): Pair<String, String> {
    val leader = (r.comparison?.get("leader") as? JsonPrimitive)?.content
    val idx = if (r.names.size > 1 && leader != null) r.names.indexOf(leader) else 0
    val i = if (idx >= 0) idx else 0
    val m = r.metrics.getOrNull(i) ?: emptyMap()
    fun g(k: String) = fmt(m[k])
    val years = m["years"]?.let { "%.1f".format(it) } ?: "?"
    val name = r.names.getOrElse(i) { "Strategy" }
    val title = name + " turned 1 into " + g("returnX") + " over " + years + " years"
    // The holding sentence appears only when buyHoldX was reported.
    val hold = if (m["buyHoldX"] != null) " Just holding would have made " + g("buyHoldX") + "." else ""
    val best = if (r.names.size > 1) " Best of " + r.names.size + " strategies." else ""
    return title to ("That is " + g("cagrPct") + "% a year." + hold + " The worst drop on the way was " + g("maxDrawdownPct") + "%." + best)
}

/**
 * At 50 or above the colour is up; from 0 up to 50 it is up blended 30% toward muted; between -25
 * and 0 it is warn; -25 or lower is down. For example, -25 exactly gives down and -24.9 gives
 * warn.
 */
internal fun pctColor(v: Double?): Color = when {
    v == null -> keelTheme().muted
    v >= 50.0 -> keelTheme().up
    v >= 0.0 -> lerp(keelTheme().up, keelTheme().muted, 0.3f)
    v > -25.0 -> keelTheme().warn
    else -> keelTheme().down
}

/**
 * Looks up the verdict under read[idx][key]. A missing run, key or verdict, or an unknown verdict,
 * gives the muted colour.
 */
internal fun verdictColor(r: BtResult, idx: Int, key: String): Color {
    val verdict = ((r.read.getOrNull(idx)?.get(key) as? JsonObject)?.get("verdict") as? JsonPrimitive)?.content
    return when (verdict) {
        "poor" -> keelTheme().down
        "good" -> keelTheme().up
        "ok" -> keelTheme().warn
        else -> keelTheme().muted
    }
}

/**
 * Keeps only the entries that jsonNum can read as numbers and drops the rest.
 */
private fun metricsOf(o: JsonObject?): Map<String, Double> =
    o?.mapNotNull { (k, v) -> jsonNum(v)?.let { k to it.toDouble() } }?.toMap() ?: emptyMap()

/**
 * Each point must be an array whose first two items are numeric; any other point is dropped.
 */
private fun curve(e: JsonElement?): List<Pair<Double, Double>> =
    (e as? JsonArray).orEmpty().mapNotNull { p ->
        val a = p as? JsonArray
        val x = jsonNum(a?.getOrNull(0))
        val y = jsonNum(a?.getOrNull(1))
        if (x != null && y != null) x to y else null
    }

/**
 * Reads two reply shapes: a runs array, and an older single stats object. Anything else gives
 * null, which the callers turn into an error message.
 */
private fun parse(r: JsonElement): BtResult? {
    val d = r as? JsonObject ?: return null
    val all = (d["runs"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }
    if (all.isNotEmpty()) {
        // Runs without a metrics object are dropped. If every run is dropped the reply counts as
        // failed, even when a stats object is present.
        val runs = all.filter { it["metrics"] is JsonObject }
        if (runs.isEmpty()) return null
        val first = runs[0]
        val names = runs.map { (it["name"] as? JsonPrimitive)?.content ?: "strategy" }
        val metrics = runs.map { metricsOf(it["metrics"] as? JsonObject) }
        val read = runs.map { it["read"] as? JsonObject }
        // A run without equity uses portfolioEquity. Buy-and-hold equity and trades are taken from
        // the first kept run only.
        val equity = runs.map { curve(it["equity"] ?: it["portfolioEquity"]) }
        val hold = curve(first["buyHoldEquity"])
        val comparison = d["comparison"] as? JsonObject
        val glossary = d["glossary"] as? JsonObject
        // Each trade must have three numeric leading items; shorter or non-numeric entries are
        // dropped.
        val trades = ((first["tradeList"] as? JsonArray) ?: emptyList()).mapNotNull { t ->
            val a = t as? JsonArray
            val x = jsonNum(a?.getOrNull(0))
            val y = jsonNum(a?.getOrNull(1))
            val z = jsonNum(a?.getOrNull(2))
            if (x != null && y != null && z != null) Triple(x, y, z) else null
        }
        return BtResult(runs, names, metrics, read, equity, hold, comparison, glossary, trades)
    }
    // Older engines answer with a single "stats" object instead of runs.
    val stats = d["stats"] as? JsonObject ?: return null
    val m = metricsOf(stats).toMutableMap()
    // Maps the older field names onto the current ones. A present but non-numeric totalReturnX
    // becomes 1.0, and a missing avgTradePct becomes 0.0.
    if (stats["totalReturnX"] != null) m["returnX"] = jsonNum(stats["totalReturnX"]) ?: 1.0
    m["expectancyPct"] = jsonNum(stats["avgTradePct"]) ?: 0.0
    val trades = (d["trades"] as? JsonArray).orEmpty().mapNotNull { t ->
        val a = t as? JsonArray
        val x = jsonNum(a?.getOrNull(0))
        val y = jsonNum(a?.getOrNull(1))
        val z = jsonNum(a?.getOrNull(2))
        if (x != null && y != null && z != null) Triple(x, y, z) else null
    }
    // The older shape yields an empty runs list, so AnalysisPanels skips all of its panels for
    // these results.
    return BtResult(emptyList(), listOf("Strategy"), listOf(m), listOf(null), listOf(curve(d["equity"])), curve(d["buyHoldEquity"]), null, null, trades)
}

/** The strategy as the engine's condition groups. */
private fun strategyJson(strat: BtStrat): JsonObject {
    val p = strat.p
    val (entry, exit) = when (strat.kind) {
        "ema", "sma" -> { val a = ind(strat.kind, mapOf("length" to p["fast"]!!)); val b = ind(strat.kind, mapOf("length" to p["slow"]!!)); group(cross(a, b, "above")) to group(cross(a, b, "below")) }
        "rsi" -> { val rsi = ind("rsi", mapOf("length" to p["len"]!!)); group(level(rsi, "<=", p["buy"]!!)) to group(level(rsi, ">=", p["sell"]!!)) }
        else -> { val ps = mapOf("fast" to p["fast"]!!, "slow" to p["slow"]!!, "signal" to p["signal"]!!); group(cross(ind("macd", ps, 0), ind("macd", ps, 2), "above")) to group(cross(ind("macd", ps, 0), ind("macd", ps, 2), "below")) }
    }
    return buildJsonObject {
        put("name", strat.name)
        put("entry", entry)
        put("exit", exit)
    }
}

/** The strategy in the engine's raw form, with side and stop loss. */
private fun rawStrategyJson(strat: BtStrat, side: String, stop: String): JsonObject {
    // Builds the same four presets in the raw shape: the length sits directly on the indicator,
    // comparisons use type "cmp" against a {value} object, and side and stop belong to each
    // strategy.
    val p = strat.p
    fun n(k: String): JsonElement = numJson(p[k]!!)
    val (entry, exit) = when (strat.kind) {
        "ema", "sma" -> {
            val a = jo("ind" to js(strat.kind), "length" to n("fast"))
            val b = jo("ind" to js(strat.kind), "length" to n("slow"))
            jo("type" to js("cross"), "a" to a, "b" to b, "dir" to js("above")) to
                jo("type" to js("cross"), "a" to a, "b" to b, "dir" to js("below"))
        }
        "rsi" -> {
            val rsi = jo("ind" to js("rsi"), "length" to n("len"))
            jo("type" to js("cmp"), "a" to rsi, "op" to js("<="), "b" to jo("value" to n("buy"))) to
                jo("type" to js("cmp"), "a" to rsi, "op" to js(">="), "b" to jo("value" to n("sell")))
        }
        else -> {
            val macd = jo("ind" to js("macd"), "fast" to n("fast"), "slow" to n("slow"), "signal" to n("signal"), "line" to JsonPrimitive(0))
            val signal = jo("ind" to js("macd"), "fast" to n("fast"), "slow" to n("slow"), "signal" to n("signal"), "line" to JsonPrimitive(2))
            jo("type" to js("cross"), "a" to macd, "b" to signal, "dir" to js("above")) to
                jo("type" to js("cross"), "a" to macd, "b" to signal, "dir" to js("below"))
        }
    }
    val map = mutableMapOf<String, JsonElement>("name" to js(strat.name), "entry" to entry, "exit" to exit, "side" to js(side))
    // A stop is added only when it parses to a positive number.
    stop.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { map["stopLossPct"] = numJson(it) }
    return JsonObject(map)
}

/** Runs one preset strategy for a tool call and sums up the result in one line. */
suspend fun toolBacktest(kind: String, symbol: String, market: String, interval: String, from: String, params: Map<String, Double>): String {
    // The kind is matched case-insensitively against KINDS. An unknown kind returns a message
    // listing ema, sma, rsi and macd instead of calling the server.
    val k = kind.lowercase().takeIf { x -> KINDS.any { it.first == x } }
        ?: return "strategy must be one of: " + KINDS.joinToString(", ") { it.first }
    // Supplied parameters override the defaults, so rsi with len 7 runs with len 7, buy 30 and
    // sell 70. Extra keys are carried along but not read by strategyJson.
    val strat = BtStrat(k, defaults(k) + params)
    // Tool runs use a fixed fee of 0.1, slippage of 0.05, long side and no stop.
    val body = buildJsonObject {
        put("common", buildJsonObject {
            put("market", market)
            put("symbol", symbol.trim().uppercase())
            put("interval", interval)
            put("from", from)
            put("to", "now")
            put("feePct", 0.1)
            put("slippagePct", 0.05)
            put("side", "long")
        })
        put("strategies", buildJsonArray { add(strategyJson(strat)) })
    }
    val r = MarketsEnv.api.post("/actions/markets/backtest", body)
    MarketsIngest.backtest(body, r)
    // A reply that cannot be parsed is returned as the error text instead of a summary.
    val res = parse(r) ?: return errText(r)
    val m = res.metrics.firstOrNull() ?: emptyMap()
    // Metrics that are missing show as dashes in the one-line summary.
    return strat.name + " on " + market + " " + symbol + " " + interval + " from " + from +
        ": return " + fmt(m["returnX"]) + "x (" + fmt(m["cagrPct"]) +
        "%/yr), holding " + fmt(m["buyHoldX"]) + "x, max drawdown " + fmt(m["maxDrawdownPct"]) +
        "%, sharpe " + fmt(m["sharpe"]) + ", " + fmt(m["trades"]) +
        " trades, win rate " + fmt(m["winRatePct"]) + "%."
}

/**
 * Invalid stored JSON or a non-array value gives an empty list. Each entry is read separately, so
 * one entry without a name or spec object is dropped while the others load; graph and rules are
 * optional.
 */
internal fun loadSaved(): List<Saved> = runCatching {
    (Json.parseToJsonElement(MarketsEnv.kvGet("btg_saved") ?: "[]") as JsonArray).mapNotNull { e ->
        runCatching {
            val o = e as JsonObject
            Saved(
                (o["name"] as JsonPrimitive).content,
                (o["graph"] as? JsonArray)?.let { graphFromJson(it) } ?: emptyList(),
                o["spec"] as JsonObject,
                (o["rules"] as? JsonObject)?.let { rulesFromJson(it) },
            )
        }.getOrNull()
    }
}.getOrDefault(emptyList())

private fun storeSaved0(list: List<Saved>) {
    fun json(items: List<Saved>) = buildJsonArray {
    items.forEach { s ->
        add(buildJsonObject {
            put("name", s.name)
            put("graph", graphToJson(s.graph))
            put("spec", s.spec)
            s.rules?.let { put("rules", rulesToJson(it)) }
        })
    }
}.toString()
    // The save sites remove an entry with the same name and append the new one, so a re-saved
    // strategy counts as newest and is the last to be dropped.
    var keep = list
    var text = json(keep)
    // The oldest entries are dropped until the text fits, so the stored array stays valid JSON.
    while (text.length > 900000 && keep.isNotEmpty()) { keep = keep.drop(1); text = json(keep) }
    // If even a single entry is over the limit, every entry is dropped and "[]" is stored.
    MarketsEnv.kvPut("btg_saved", text)
}

/**
 * Writes the list and then hands MarketsIngest the name, spec and graph JSON of each entry; rule
 * sets are not included.
 */
internal fun storeSaved(list: List<Saved>) {
    storeSaved0(list)
    MarketsIngest.savedStrategies(list.map { s -> Triple(s.name, s.spec, graphToJson(s.graph)) })
}
