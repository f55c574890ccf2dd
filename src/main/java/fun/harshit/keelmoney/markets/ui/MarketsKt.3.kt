package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.PlotRange
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvResult
import java.util.concurrent.CancellationException
import kit.MessageDialog
import kit.panelFrame
import kit.screenSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val CHART_TYPES = listOf("Candles", "Hollow", "Heikin Ashi", "OHLC", "Line", "Area")

@Composable
private fun ChartPanel(p: Int, header: @Composable () -> Unit) {
    val store = MarketsEnv.store
    // Panel 0 uses the plain keys. Panel 2, for example, reads "mk_market_2", so each panel keeps
    // its own settings.
    val pfx = if (p == 0) "" else "_$p"
    // A stored value that is no longer in MARKETS is ignored. For p = 1 the default is MARKETS[4 %
    // size].
    var market by remember { mutableStateOf(store.kvGet("mk_market$pfx")?.takeIf { it in Markets.MARKETS } ?: if (p == 0) "Binance" else Markets.MARKETS[(p + 3) % Markets.MARKETS.size]) }
    // Defaults to the second interval, or to the first when the market has only one.
    var interval by remember { mutableStateOf(store.kvGet("mk_int_$market$pfx")?.takeIf { it in Markets.intervals(market) } ?: Markets.intervals(market)[minOf(1, Markets.intervals(market).lastIndex)]) }
    // The stored symbol is not checked against the presets. The !! throws if the market has no
    // preset list.
    var symbol by remember { mutableStateOf(store.kvGet("mk_sym_${market}$pfx") ?: Markets.PRESETS[market]!!.first()) }
    var custom by remember { mutableStateOf(emptyList<String>()) }
    var text by remember { mutableStateOf("") }
    var data by remember { mutableStateOf<MarketData?>(null) }
    var dataB by remember { mutableStateOf<MarketData?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var sel by remember { mutableStateOf<Int?>(null) }
    var loadedKey by remember { mutableStateOf("") }
    var insts by remember { mutableStateOf(Inst.decodeAll(store.kvGet("mk_insts$pfx") ?: if (p == 0) "ema/21;rsi/14" else "")) }
    var showSettings by remember { mutableStateOf(false) }
    var showIndicators by remember { mutableStateOf(false) }
    var showAlerts by remember { mutableStateOf(false) }
    // Second instrument drawn against the main one; null = none.
    var spreadWith by remember { mutableStateOf<String?>(null) }
    var live by remember { mutableStateOf<String?>(null) }
    var chartType by remember { mutableStateOf(store.kvGet("mk_ctype$pfx")?.takeIf { it in CHART_TYPES } ?: "Candles") }
    var visible by remember { mutableIntStateOf(store.kvGet("mk_vis$pfx")?.toIntOrNull() ?: 90) }
    var shift by remember { mutableIntStateOf(0) }
    var history by remember { mutableStateOf(store.kvGet("mk_hist$pfx") ?: "default") }
    var showLoad by remember { mutableStateOf(false) }
    // A range that does not parse falls back to 86,400,000 ms, which is one day.
    val wantN = when (history) { "default" -> 500; "max" -> 20000; else -> Markets.candlesFor(PlotRange.parse(history) ?: 86_400_000L, interval) }
    var flow by remember { mutableStateOf(store.kvGet("mk_flow$pfx") ?: "off") }
    var studiesTick by remember { mutableIntStateOf(0) }

    LaunchedEffect(market) {
        // Custom symbols are stored per market and shared by all panels.
        custom = (store.kvGet("mk_custom_$market") ?: "").split(',').filter { it.isNotBlank() }
    }

    // Reload whenever the market/symbol/interval/range identity changes, or on a refresh tick.
    val bus by RefreshBus.tick.collectAsState()
    LaunchedWhileStarted(market, symbol, interval, spreadWith, wantN, studiesTick, bus) {
        // The key leaves out spreadWith, studiesTick and bus, so changing those keeps the loaded
        // candles, selection and scroll.
        val key = "$market|$symbol|$interval|$wantN"
        // A new key drops the old candles, selection and shift so the previous symbol's chart is
        // never shown under the new one.
        if (loadedKey != key) {
            data = null
            sel = null
            shift = 0
        }
        dataB = null
        // Refresh of the chart already loaded for this key: fetch only the newest candles and splice them in.
        if (bus > 0 && loadedKey == key && data != null) {
            runCatching {
                data = Markets.mergeTail(data, Markets.load(market, symbol, interval))
                error = null
            }
        }
        if (market == "Binance" || market == "Binance Perp") {
            live = null
            if (loadedKey == key && data != null) {
                runCatching {
                    data = Markets.mergeTail(data, Markets.load(market, symbol, interval))
                    error = null
                }
            } else {
                // The full load runs in a child coroutine so the stream below starts at once. data
                // may still be null when messages arrive, which is why base is filled in later.
                launch {
                    try {
                        data = Markets.load(market, symbol, interval, wantN)
                        error = null
                        loadedKey = key
                    } catch (e: Exception) {
                        // Restarting the effect cancels this load. Rethrowing keeps that from
                        // showing up as a load error.
                        if (e is CancellationException) throw e
                        error = e.message ?: "Couldn't load"
                    }
                }
            }
            spreadWith?.let { other ->
                runCatching { dataB = Markets.load(market, other, interval, wantN) }
            }
            if (market != "Binance Perp" || interval != "1s") {
                launch {
                    while (true) {
                        delay(Markets.refreshMs(market, interval) * Power.mult())
                        runCatching { data = Markets.mergeTail(data, Markets.load(market, symbol, interval)) }
                        spreadWith?.let { other ->
                            runCatching { dataB = Markets.mergeTail(dataB, Markets.load(market, other, interval)) }
                        }
                    }
                }
            }
            // Realtime stream: candle/trade feed plus book ticker, and mark price on perpetuals.
            val s = symbol.lowercase()
            val isSec = interval == "1s"
            // At the 1s interval, trades are streamed instead of klines.
            val feeds = listOf(if (isSec) MarketRelay.aggTrade(s) else MarketRelay.kline(s, interval), MarketRelay.bookTicker(s))
            val streams = (if (market == "Binance Perp") listOf(MarketRelay.markPrice(s)) else emptyList()) + feeds
            var lastMsg: Any? = null
            var seen = false
            var base = data
            var seenQuote = false
            Markets.streamForever(market, streams).collect { msg ->
                lastMsg = msg
                // The first message clears any earlier load error.
                if (!seen) {
                    seen = true
                    error = null
                }
                if (base == null) base = data
                if (!isSec) seenQuote = true
                live = msg?.toString()
            }
        } else {
            // Polling markets: reload on every refresh period.
            while (true) {
                try {
                    val old = data
                    // The first pass, or any pass after the key changes, loads wantN candles.
                    // Later passes only merge the newest candles into what is already loaded.
                    val fresh = if (old != null && loadedKey == key) {
                        Markets.mergeTail(old, Markets.load(market, symbol, interval))
                    } else {
                        Markets.load(market, symbol, interval, wantN)
                    }
                    val oldLast = old?.candles?.lastOrNull()
                    val newLast = fresh.candles.lastOrNull()
                    // Only publish when something changed, to avoid needless recomposition.
                    if (old == null || oldLast == null || newLast == null ||
                        old.candles.size != fresh.candles.size ||
                        oldLast.t != newLast.t || oldLast.c != newLast.c || oldLast.v != newLast.v ||
                        old.last != fresh.last || old.extra != fresh.extra
                    ) {
                        data = fresh
                    }
                    // The error is cleared and the key marked loaded even when the data was left
                    // unchanged.
                    error = null
                    loadedKey = key
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    error = e.message ?: "Couldn't load"
                }
                // Spread data is loaded once per effect run and retried every period until it
                // succeeds.
                if (dataB == null) {
                    spreadWith?.let { other ->
                        runCatching { dataB = Markets.load(market, other, interval, wantN) }
                    }
                }
                val refreshMs = Markets.refreshMs(market, interval)
                delay(Power.mult() * refreshMs)
            }
        }
    }

    var srv by remember { mutableStateOf<Map<Int, SrvResult>>(emptyMap()) }
    LaunchedEffect(data, insts) {
        val d = data ?: return@LaunchedEffect
        if (insts.none { it.type.startsWith("srv:") }) {
            srv = emptyMap()
            return@LaunchedEffect
        }
        // The effect restarts on every change to data or insts, so this delay only lets the server
        // calls run once both have held still for 1.2 seconds.
        delay(1200L)
        runCatching { ServerIndicators.catalog() }
        val out = HashMap<Int, SrvResult>()
        var c = 0
        insts.forEachIndexed { idx, inst ->
            if (inst.type.startsWith("srv:")) {
                // The counter only steps for server instruments and starts four places into the
                // palette. The second one gets PALETTE[5 % size].
                val color = Indicators.PALETTE[(c++ + 4) % Indicators.PALETTE.size]
                // Results are keyed by position in insts. A failed compute leaves that index out.
                runCatching { ServerIndicators.compute(inst, d.candles, color) }.getOrNull()?.let { out[idx] = it }
            }
        }
        srv = out
    }

    val wide = screenSize().widthDp >= 568
    var showPicker by remember { mutableStateOf(false) }
    var showMore by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // Recomputed when the picker opens or closes so watchlist edits show up.
    val watched = remember(market, showPicker) {
        MarketBoard.watchlist().filter { it.first == market }.map { it.second as String }
    }
    val merged = ChartPick.merge(watched, Markets.PRESETS[market]!!, custom)

    Panel(Modifier.panelFrame(), padding = Dp.Unspecified, fill = true) {
        header()
        error?.let { Text(it) }
    }

    if (showAbout) {
        val note = data?.note ?: Markets.note(market)
        MessageDialog(
            "About this data", { showAbout = false }, "Done", { showAbout = false }, null,
            note + "\n\nTap a candle for its numbers. Data is for information, not advice."
        )
    }
    if (showPicker) {
        SymbolPickerSheet(
            market, merged, symbol,
            { market = it },
            { market = it },
            { s ->
                symbol = s
                store.kvSet("mk_sym_$market$pfx", s)
                // A new symbol clears the spread instrument.
                spreadWith = null
                showPicker = false
            },
            { s ->
                custom = custom + s
                store.kvSet("mk_custom_$market", custom.joinToString(","))
                symbol = s
                store.kvSet("mk_sym_$market$pfx", s)
                showPicker = false
            },
            { showPicker = false }
        )
    }
    if (showLoad) {
        var rangeText by remember { mutableStateOf(if (history in listOf("default", "max")) "" else history) }
        MessageDialog("How far back?", { showLoad = false }, "Load", {
            // A blank entry resets to "default".
            val v = rangeText.trim().ifEmpty { "default" }
            history = v
            store.kvSet("mk_hist$pfx", v)
            showLoad = false
        }) {
            OutlinedTextField(value = rangeText, onValueChange = { rangeText = it })
        }
    }
    if (showAlerts) {
        MarketAlertsDialog(market, symbol, interval, data?.candles ?: emptyList(), data?.last ?: 0.0, { showAlerts = false })
    }
    if (showIndicators) {
        IndicatorManager(insts, { list ->
            insts = list
            store.kvSet("mk_insts$pfx", Inst.encodeAll(list))
        }, { showIndicators = false })
    }
}
