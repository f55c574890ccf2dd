package `fun`.harshit.keelmoney.markets.ui

import android.text.format.DateFormat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.EconEvent
import `fun`.harshit.keelmoney.markets.data.Holding
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.PerpRow
import `fun`.harshit.keelmoney.markets.data.Quote
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import ui.ButtonKind
import ui.ChipRow
import ui.ErrorState
import ui.Field
import ui.FormDialog
import ui.KitButton
import ui.KitColors
import ui.LocalSnack
import ui.SlideByIndex
import ui.SmallLabel
import ui.SpaceM
import ui.SpaceS
import ui.TextLabel
import ui.TileShape
import ui.TwoPane
import ui.contentWidth
import ui.pressable
import ui.renderList
import ui.windowInfo

val MARKET_SUBS = listOf(
    "charts" to "Charts",
    "watch" to "Watchlist",
    "portfolio" to "Portfolio",
    "crypto" to "Crypto board",
    "calendar" to "Calendar",
    "tools" to "Tools",
)

/** Body for one board of the markets hub. */
@Composable
private fun BoardBody(sub: String, onOpen: (String, String) -> Unit) {
    when (sub) {
        "watch"     -> WatchlistPanel(onOpen)
        "portfolio" -> PortfolioPanel()
        "crypto"    -> CryptoPanel { symbol -> onOpen("Binance Perp", symbol) }
        "calendar"  -> CalendarPanel()
        "tools"     -> MarketToolsPanel(onOpen)
        else        -> MarketsPanel()
    }
}

/** Economic calendar — this week's events with reminder toggles. */
@Composable
private fun CalendarPanel() {
    val ctx = LocalContext.current
    val snack = LocalSnack.current
    val tick by RefreshBus.tick.collectAsState()
    var events by remember { mutableStateOf<List<EconEvent>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var impact by rememberSaveable { mutableStateOf("High") }
    var cur by rememberSaveable { mutableStateOf("") }
    // reminders already set, stored newline-separated
    var reminded by remember {
        mutableStateOf(
            (MarketsEnv.kvGet("mk_remind") ?: "").split('\n').filter { !it.isBlank() }.toSet()
        )
    }
    LaunchedEffect(tick) {
        try {
            events = MarketBoard.calendar()
            err = null
        } catch (e: Exception) {
            // Rethrown so that cancelling the effect when tick changes stops this load instead of
            // being shown as an error.
            if (e is CancellationException) throw e
            err = e.message ?: "Couldn't load"
            // An empty list replaces null so the spinner stops and the error text stays on its
            // own.
            events = emptyList()
        }
    }

    Panel(Modifier.contentWidth()) {
        SmallLabel("Economic calendar")
        TextLabel("This week's central-bank, inflation and jobs events, in your time. Tap the bell for a reminder 15 minutes before.")
        ChipRow(Modifier.padding(top = SpaceS)) {
            FilterChip(
                selected = impact == "High",
                onClick = { impact = if (impact == "High") "All" else "High" },
                label = { Text("High impact") },
            )
        }
        val list = events
        if (err != null) {
            TextLabel(err ?: "", Modifier.padding(top = SpaceS), KitColors.warn)
        }
        renderList(list, Modifier.fillMaxWidth(), placeholder = { CircularProgressIndicator() }) { all ->
            all.filter { e -> (impact == "All" || e.impact == impact) && (cur.isEmpty() || e.country == cur) }
                .forEach { e ->
                    val id = "${e.id}"
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Tapping a country filters to it; tapping the same country again clears
                        // the filter.
                        TextLabel("${e.country} · ${e.title}", Modifier.weight(1f).pressable({ cur = if (cur == e.country) "" else e.country }))
                        KitButton(if (id in reminded) "🔔" else "○", {
                            reminded = reminded + id
                            MarketsEnv.store.kvPut("mk_remind", reminded.joinToString("\n"))
                            snack.show("Reminder set")
                        }, kind = ButtonKind.Tonal)
                    }
                }
        }
    }
}

/** Crypto board — Binance perpetuals, polled every 30 s while started. */
@Composable
private fun CryptoPanel(onOpen: (String) -> Unit) {
    val tick by RefreshBus.tick.collectAsState()
    var rows by remember { mutableStateOf<List<PerpRow>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var at by remember { mutableLongStateOf(0L) }
    var view by rememberSaveable { mutableStateOf("heat") }
    var sort by rememberSaveable { mutableStateOf("vol") }
    // A new tick cancels this loop and starts a fresh one, so a refresh loads at once instead of
    // waiting out the 30 s delay.
    LaunchedWhileStarted(tick) {
        while (true) {
            try {
                rows = MarketBoard.perpBoard()
                err = null
                at = System.currentTimeMillis()
            } catch (e: Exception) {
                // Cancellation must escape, or the while loop would outlive its effect.
                if (e is CancellationException) throw e
                err = e.message ?: "Couldn't load"
            }
            delay(30_000)
        }
    }
    Panel(Modifier.contentWidth(), fill = true) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SmallLabel("Crypto board", Modifier.weight(1f))
            if (at > 0L) {
                Text(
                    "Updated ${DateFormat.getTimeFormat(LocalContext.current).format(Date(at))}",
                    color = KitColors.muted,
                    style = KitColors.type.labelSmall.merge(Kit.tabular),
                )
            }
        }
        TextLabel("Binance USDT perpetuals. Size = volume, colour = 24 h move.")
        // The warning line only appears once rows exist; before the first success the full error
        // state below is used instead.
        err?.let { message ->
            // stale rows stay on screen; the error is shown above them
            if (rows != null) {
                TextLabel(message, Modifier.padding(top = SpaceS), KitColors.warn)
            }
        }
        val list = rows
        if (list == null && err != null) {
            ErrorState(err ?: "", Modifier.padding(top = SpaceM), title = "Couldn't load the board")
        } else {
            renderList(list, Modifier.fillMaxWidth(), placeholder = { CircularProgressIndicator() }) { all ->
                ChipRow {
                    FilterChip(
                        selected = view == "heat",
                        onClick = { view = if (view == "heat") "list" else "heat" },
                        label = { Text("Heat map") },
                    )
                    FilterChip(
                        selected = sort == "vol",
                        onClick = { sort = if (sort == "vol") "move" else "vol" },
                        label = { Text("By volume") },
                    )
                }
                // "vol" keeps the order perpBoard returned, while "move" sorts by absolute change
                // so big falls rank with big gains.
                val sorted = if (sort == "vol") all else all.sortedByDescending { abs(it.change24) }
                if (view == "heat") {
                    sorted.forEach { HeatTile(it, Modifier.fillMaxWidth().height(72.dp), onOpen) }
                } else {
                    sorted.forEach { row ->
                        Row(Modifier.fillMaxWidth().pressable({ onOpen(row.symbol + "USDT") })) {
                            Text(row.symbol, Modifier.weight(1f))
                            Text(pct(row.change24))
                        }
                    }
                }
            }
        }
    }
}

/** One heat-map tile: colour by 24 h move; price and funding hidden on narrow tiles. */
@Composable
private fun HeatTile(r: PerpRow, modifier: Modifier, onOpen: (String) -> Unit) {
    BoxWithConstraints(
        modifier.clip(TileShape).background(heatColor(r.change24))
            .pressable({ onOpen(r.symbol + "USDT") }, shape = TileShape),
    ) {
        // Below 84 dp only the symbol and the move fit, so price and funding are left out.
        val narrow = maxWidth < 84.dp
        Column(
            Modifier.fillMaxSize().padding(horizontal = SpaceM, vertical = SpaceS),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text(
                    r.symbol,
                    color = KitColors.fg,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = if (narrow) KitColors.type.bodyMedium else KitColors.type.titleSmall,
                )
                if (!narrow) {
                    Text(
                        priceShort(r.price),
                        color = KitColors.fg.copy(alpha = 0.78f),
                        maxLines = 1,
                        style = KitColors.type.labelSmall.merge(Kit.tabular),
                    )
                }
            }
            Column {
                Text(
                    pct(r.change24),
                    color = KitColors.fg,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = (if (narrow) KitColors.type.labelSmall else KitColors.type.bodySmall).merge(Kit.tabular),
                )
                if (!narrow) {
                    Text(
                        "FR ${"%+.3f".format(r.fundingPct)}%",
                        color = fundingColor(r.fundingPct),
                        maxLines = 1,
                        style = KitColors.type.labelSmall.merge(Kit.tabular),
                    )
                }
            }
        }
    }
}

/** Markets hub: chart panel plus the boards, stacked on narrow screens and side by side otherwise. */
@Composable
fun MarketsHub(extSub: String? = null, onSubChange: ((String) -> Unit)? = null) {
    val store = MarketsEnv.store
    var sub by rememberSaveable {
        // A stored value that is no longer one of MARKET_SUBS falls back to "charts".
        mutableStateOf(store.kvGet("mk_sub")?.takeIf { s -> MARKET_SUBS.any { it.first == s } } ?: "charts")
    }

    fun setSub(s: String) {
        sub = s
        store.kvPut("mk_sub", s)
        onSubChange?.invoke(s)
    }

    // An externally supplied sub takes precedence over the one chosen here.
    val current = extSub ?: sub
    val boards = MARKET_SUBS.filter { it.first != "charts" }
    var board by rememberSaveable {
        mutableStateOf(store.kvGet("mk_board")?.takeIf { b -> boards.any { it.first == b } } ?: "watch")
    }
    // An externally supplied board is remembered the same way a tab tap is.
    LaunchedEffect(extSub) {
        // "charts" is excluded because the side pane only holds boards; an unknown extSub leaves
        // the board unchanged.
        if (extSub != null && extSub != "charts" && boards.any { it.first == extSub }) {
            board = extSub
            store.kvPut("mk_board", extSub)
        }
    }
    // Bumped on every chart open so the chart panel restarts.
    var chartEpoch by rememberSaveable { mutableIntStateOf(0) }
    if (windowInfo().widthDp < 600) {
        Column(verticalArrangement = Arrangement.spacedBy(SpaceM)) {
            if (extSub == null) {
                ChipRow {
                    MARKET_SUBS.forEach { (k, label) ->
                        FilterChip(selected = k == current, onClick = { setSub(k) }, label = { Text(label) })
                    }
                }
            }
            val index = MARKET_SUBS.indexOfFirst { it.first == current }
            // When current matches no entry, the first page (charts) is shown.
            SlideByIndex(if (index < 0) 0 else index) { page ->
                val k = MARKET_SUBS[page].first
                if (k == "charts") {
                    MarketsPanel()
                } else {
                    BoardBody(k) { market, symbol ->
                        openChart(market, symbol)
                        // On narrow screens the chart and the boards share one pager, so opening a
                        // symbol also moves to the charts page.
                        setSub("charts")
                    }
                }
            }
        }
    } else {
        val open: (String, String) -> Unit = { market, symbol ->
            openChart(market, symbol)
            chartEpoch++
        }
        TwoPane(true, {
            // A new chartEpoch key drops MarketsPanel's state and composes it fresh, after
            // openChart has already stored the new market and symbol.
            key(chartEpoch) {
                MarketsPanel()
            }
        }, {
            Column(verticalArrangement = Arrangement.spacedBy(SpaceM)) {
                if (extSub == null) {
                    ChipRow {
                        boards.forEach { (k, label) ->
                            FilterChip(
                                selected = k == board,
                                onClick = {
                                    board = k
                                    store.kvPut("mk_board", k)
                                },
                                label = { Text(label) },
                            )
                        }
                    }
                }
                val index = boards.indexOfFirst { it.first == board }
                // A board that matches nothing falls back to the first board.
                SlideByIndex(if (index < 0) 0 else index) { page ->
                    BoardBody(boards[page].first, open)
                }
            }
        }, ratio = 0.62f)
    }
}

/** Holdings with quotes refreshed every 30 s, and a dialog to add one. */
@Composable
private fun PortfolioPanel() {
    val snack = LocalSnack.current
    val tick by RefreshBus.tick.collectAsState()
    var holdings by remember { mutableStateOf(MarketBoard.holdings()) }
    var quotes by remember { mutableStateOf<Map<Pair<String, String>, Quote>>(emptyMap()) }
    var adding by remember { mutableStateOf(false) }
    // Restarts when holdings change, so a newly added holding is quoted at once; distinct()
    // fetches a pair held twice only once.
    LaunchedWhileStarted(holdings, tick) {
        while (true) {
            quotes = MarketBoard.quotes(holdings.map { it.market to it.symbol }.distinct())
            delay(30_000)
        }
    }
    Panel(Modifier.contentWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SmallLabel("Portfolio", Modifier.weight(1f))
            KitButton("Add", { adding = true }, kind = ButtonKind.Tonal)
        }
        holdings.forEach { h ->
            val quoted = quotes.containsKey(h.market to h.symbol)
            TextLabel("${h.symbol} · ${h.market}", color = if (quoted) KitColors.fg else KitColors.muted)
        }
        if (snack == null) return@Panel
    }
    if (adding) {
        // These fields live inside the if, so they leave composition when the dialog closes and
        // start blank on the next open.
        var market by remember { mutableStateOf("Binance") }
        var symbol by remember { mutableStateOf("") }
        var qtyText by remember { mutableStateOf("") }
        var costText by remember { mutableStateOf("") }
        FormDialog("Add holding", { adding = false }, "Save", {
            val qty = qtyText.toDoubleOrNull()
            val cost = costText.toDoubleOrNull()
            val sym = Markets.normalise(market, symbol)
            // Save only when both numbers parse and the symbol normalises to something non-blank;
            // otherwise the dialog stays open.
            if (qty != null && cost != null && !sym.isBlank()) {
                holdings = holdings + Holding(market, sym, qty, cost)
                MarketBoard.saveHoldings(holdings)
                adding = false
            }
        }) {
            Column(verticalArrangement = Arrangement.spacedBy(SpaceS)) {
                Field(market, { market = it }, Modifier.fillMaxWidth(), placeholder = "Market", singleLine = true)
                Field(symbol, { symbol = it }, Modifier.fillMaxWidth(), placeholder = "Symbol", singleLine = true)
                Field(qtyText, { qtyText = it }, Modifier.fillMaxWidth(), placeholder = "Quantity", singleLine = true)
                Field(costText, { costText = it }, Modifier.fillMaxWidth(), placeholder = "Average price", singleLine = true)
            }
        }
    }
}

/** Sparkline scaled between the series' min and max. */
@Composable
private fun Spark(values: List<Double>?, color: Color, modifier: Modifier) {
    Canvas(modifier) {
        if (values != null && values.size >= 2) {
            val lo = values.min()
            val hi = values.max()
            // A flat series would divide by zero, so a range of 1.0 is used instead and every
            // point lands on the top line.
            val range = (hi - lo).takeIf { it > 0.0 } ?: 1.0
            val path = Path()
            values.forEachIndexed { i, v ->
                val x = size.width * (i.toFloat() / (values.size - 1))
                // Inverted because canvas y grows downward: hi maps to y = 1 and lo to height − 1,
                // leaving a 1 px margin so the stroke isn't clipped.
                val y = ((hi - v) / range * (size.height - 2f)).toFloat() + 1f
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(path, color, style = Stroke(width = 1.6f))
        }
    }
}

/** Market chips plus a symbol field; the symbol is normalised before it's handed on. */
@Composable
private fun SymbolAdder(market: String, onMarket: (String) -> Unit, hint: String, onAdd: (String, String) -> Unit) {
    var text by remember { mutableStateOf("") }
    Column(Modifier.padding(top = SpaceM), verticalArrangement = Arrangement.spacedBy(SpaceM)) {
        ChipRow {
            Markets.names.forEach { m ->
                FilterChip(selected = m == market, onClick = { onMarket(m) }, label = { Text(m) })
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SpaceM),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Input is capped at 24 characters.
            Field(text, { text = it.take(24) }, Modifier.weight(1f), placeholder = hint, singleLine = true)
            KitButton("Add", {
                val sym = Markets.normalise(market, text)
                if (!sym.isBlank()) {
                    onAdd(market, sym)
                    // The field is cleared only after an add; input that normalises to blank stays
                    // for editing.
                    text = ""
                }
            }, kind = ButtonKind.Tonal)
        }
    }
}

/** Watchlist: live Binance mini-tickers plus a 20 s quote poll that also saves a snapshot. */
@Composable
private fun WatchlistPanel(onOpen: (String, String) -> Unit) {
    val ctx = LocalContext.current
    val snack = LocalSnack.current
    val tick by RefreshBus.tick.collectAsState()
    var items by remember { mutableStateOf(MarketBoard.watchlist()) }
    var quotes by remember { mutableStateOf<Map<Pair<String, String>, Quote>>(emptyMap()) }
    var addMarket by remember { mutableStateOf("Binance") }
    LaunchedWhileStarted(items) {
        val binance = items.filter { it.first == "Binance" }
        // With no Binance items there is nothing to stream, and the effect ends until items
        // changes.
        if (binance.isEmpty()) return@LaunchedWhileStarted
        // Binance stream names use lowercase symbols, hence lowercase() here and the case-blind
        // match on incoming symbols.
        val streams = binance.map { it.second.lowercase() + "@miniTicker" }
        Markets.streamForever("Binance", streams).collect { (symbol, quote) ->
            runCatching {
                val pair = binance.firstOrNull { it.second.equals(symbol, ignoreCase = true) } ?: return@runCatching
                quotes = quotes + (pair to quote)
            }
        }
    }
    LaunchedWhileStarted(items, tick) {
        while (true) {
            // The poll replaces the whole map, including entries the live stream added since the
            // last poll.
            quotes = MarketBoard.quotes(items)
            // A failed snapshot save is ignored so that polling carries on.
            runCatching { MarketBoard.saveSnapshot(items, quotes) }
            delay(20_000)
        }
    }
    Panel(Modifier.contentWidth()) {
        SmallLabel("Watchlist")
        // A pair already in the list is not added a second time.
        SymbolAdder(addMarket, { addMarket = it }, "Symbol") { market, symbol ->
            if ((market to symbol) !in items) items = items + (market to symbol)
        }
        items.forEach { (market, symbol) ->
            Row(Modifier.fillMaxWidth().pressable({ onOpen(market, symbol) })) {
                Text(symbol, Modifier.weight(1f), color = if (quotes.containsKey(market to symbol)) KitColors.fg else KitColors.muted)
                Text(market, color = KitColors.muted)
            }
        }
        if (snack == null || ctx == null) return@Panel
    }
}

/** Funding tint: strongly positive reads warn, negative accent, the rest muted. */
private fun fundingColor(pct: Double): Color =
    if (pct >= 0.03) KitColors.warn else if (pct <= -0.01) KitColors.accent else KitColors.fg.copy(alpha = 0.7f)

/** Colour for gains. */
private val GainC: Color get() = KitColors.gain

/** Colour for losses. */
private val LossC: Color get() = KitColors.loss

/**
 * Crypto-heatmap tile colour: |24h move| sets how saturated, sign picks the
 * hue.
 */
private fun heatColor(change: Double): Color {
    val strength = (abs(change) / 8.0).coerceIn(0.0, 1.0).toFloat()
    // The hue is halfway between gain/loss and the background, so even a full-strength tile stays
    // muted.
    val hue = lerp(if (change >= 0.0) KitColors.gain else KitColors.loss, KitColors.bg, 0.5f)
    // Blend from the bare card colour toward the hue: a flat move still gets 0.22, and change = 4
    // gives strength 0.5, so 0.5 × 0.78 + 0.22 = 0.61 of the way. A move of 8% or more in either
    // direction reaches the full hue.
    return lerp(KitColors.card, hue, strength * 0.78f + 0.22f)
}

/** Persist the chosen market and symbol and record the view. */
private fun openChart(market: String, symbol: String) {
    val store = MarketsEnv.store
    store.kvPut("mk_market", market)
    // The symbol key includes the market, so each market keeps its own last symbol.
    store.kvPut("mk_sym_$market", symbol)
    MarketsIngest.chartViewed(market, symbol)
}

/** "+3.41%"-style readout for a 24h percent. */
private fun pct(change: Double?): String = change?.let {
    // Only non-negative values get "+", since format already prints the minus sign, e.g. 3.414 →
    // "+3.41%". A null change gives "".
    val s = if (it >= 0) "+" else ""
    "$s${"%.2f".format(it)}%"
} ?: ""

/** Compact price string: big coins to 0, cents to 4dp, memes to 6. */
private fun priceShort(p: Double): String = when {
    // Thresholds: 1000 and up with grouping and no decimals, from 1 two places, from 0.01 four
    // places, below that six.
    p >= 1000 -> "%,.0f".format(p)
    p >= 1    -> "%.2f".format(p)
    p >= 0.01 -> "%.4f".format(p)
    else      -> "%.6f".format(p)
}

/** Whole numbers without decimals, others to at most 4 dp without trailing zeros. */
private fun trim(d: Double): String {
    val whole = d.toLong()
    // For example 2.0 → "2", 1.25 → "1.25" and 0.10000 → "0.1"; trailing zeros and then a bare
    // point are stripped.
    return if (d == whole.toDouble()) whole.toString() else "%.4f".format(d).trimEnd('0').trimEnd('.')
}
