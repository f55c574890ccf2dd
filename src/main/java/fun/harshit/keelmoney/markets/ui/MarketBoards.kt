/*
 * Compose screens for a markets hub. MarketsHub chooses between a chart panel and several boards:
 * watchlist, portfolio, crypto perpetuals, calendar and tools. It saves the chosen tab and board
 * in the key-value store under "mk_sub" and "mk_board". The boards fetch through MarketBoard in
 * effects keyed on RefreshBus.tick, and the crypto, portfolio and watchlist boards poll in endless
 * loops. When a board opens a symbol, openChart stores the market and symbol and records the view.
 * The hub then either switches to the charts tab on narrow screens or rebuilds the chart pane on
 * wide ones. Small helpers format prices and percentages and derive tile colours from the theme
 * through KitColors.
 */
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
import androidx.compose.runtime.collectAsState
import app.ui.AppShapes.medium as TileShape
import app.ui.AppTheme
import app.ui.AppTheme.ChipFlowRow as ChipRow
import app.ui.AppTheme.ClickableCard as Panel
import app.ui.AppTheme.ConfirmationDialog as FormDialog
import app.ui.AppTheme.DsTextField as Field
import app.ui.AppTheme.ThemedContainer
import app.ui.AppTheme.pressable
import app.ui.ButtonVariant as ButtonKind
import app.ui.ComposeHelpers.ErrorState
import app.ui.ComposeHelpers.renderSlidingItem as SlideByIndex
import app.ui.PanelContent.panelLocal as LocalSnack
import app.ui.SmallLabel
import app.ui.Spacing.medium as SpaceM
import app.ui.Spacing.small as SpaceS
import app.ui.TextLabel
import app.ui.TwoPane
import app.ui.TypographyScale
import app.ui.actionButton as KitButton
import app.ui.contentWidth
import app.ui.swapContent as renderList
import app.ui.windowSize as windowInfo

/**
 * List order sets both the chip order and the page index passed to SlideByIndex. The keys are what
 * get persisted, and "charts" is dropped from the board list on wide screens.
 */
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
    // Any unrecognised key, including "charts", falls through to MarketsPanel. The crypto board
    // only reports a symbol, so the market is fixed to "Binance Perp" here.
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
    // Null means not loaded yet, which makes renderList show the spinner. A failed load sets an
    // empty list so the spinner stops and the error text shows instead.
    var events by remember { mutableStateOf<List<EconEvent>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    val impact = rememberSaveable { mutableStateOf("High") }
    val cur = rememberSaveable { mutableStateOf("") }
    // reminders already set, stored newline-separated
    val reminded = remember {
        // Read once, on first composition. Blank entries are filtered out, so a missing key or an
        // empty stored string gives an empty set.
        mutableStateOf(
            (MarketsEnv.kvGet("mk_remind") ?: "").split('\n').filter { !it.isBlank() }.toSet()
        )
    }
    // Keyed on the refresh tick, so every RefreshBus tick refetches the calendar while the
    // previous events stay visible until the new ones arrive.
    LaunchedEffect(tick) {
        try {
            events = MarketBoard.calendar()
            err = null
        } catch (e: Exception) {
            // A catch on Exception also catches coroutine cancellation. Rethrowing it lets the
            // effect stop when the tick changes or the panel leaves composition, instead of
            // showing the cancellation as an error.
            if (e is CancellationException) throw e
            err = e.message ?: "Couldn't load"
            events = emptyList()
        }
    }

    Panel(Modifier.contentWidth()) {
        SmallLabel("Economic calendar")
        TextLabel("This week's central-bank, inflation and jobs events, in your time. Tap the bell for a reminder 15 minutes before.")
        ThemedContainer(Modifier.padding(top = SpaceS)) {
            CalendarImpactOption(impact)(this)
        }
        val list = events
        if (err != null) {
            TextLabel(err ?: "", Modifier.padding(top = SpaceS), KitColors.warn)
        }
        renderList(list, Modifier.fillMaxWidth(), placeholder = { CircularProgressIndicator() }) { all ->
            Column { CalendarEventsContent(impact, cur, ctx, snack, reminded)(all) }
        }
    }
}

/** Crypto board — Binance perpetuals, polled every 30 s while started. */
@Composable
private fun CryptoPanel(onOpen: (String) -> Unit) {
    val tick by RefreshBus.tick.collectAsState()
    var rows by remember { mutableStateOf<List<PerpRow>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Zero means no successful load yet and keeps the "Updated" time hidden. A failed poll leaves
    // the last time in place.
    var at by remember { mutableLongStateOf(0L) }
    val view = rememberSaveable { mutableStateOf("heat") }
    val sort = rememberSaveable { mutableStateOf("vol") }
    // Each round fetches first and then waits 30 s, so the board loads immediately on start. A
    // failure only sets err, keeping the previous rows.
    LaunchedWhileStarted(tick) {
        while (true) {
            try {
                rows = MarketBoard.perpBoard()
                err = null
                at = System.currentTimeMillis()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                err = e.message ?: "Couldn't load"
            }
            delay(30_000)
        }
    }
    Panel(Modifier.contentWidth()) {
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
        err?.let { message ->
            // stale rows stay on screen; the error is shown above them
            if (rows != null) {
                TextLabel(message, Modifier.padding(top = SpaceS), KitColors.warn)
            }
        }
        val list = rows
        // This leaves three states: no rows and an error gives the error screen, no rows and no
        // error gives the spinner, and rows give the board.
        if (list == null && err != null) {
            ErrorState(err ?: "", Modifier.padding(top = SpaceM), title = "Couldn't load the board")
        } else {
            renderList(list, Modifier.fillMaxWidth(), placeholder = { CircularProgressIndicator() }) { all ->
                Column { CryptoPanelContent(all, sort, view, onOpen) }
            }
        }
    }
}

/** One heat-map tile: colour by 24 h move; price and funding hidden on narrow tiles. */
@Composable
internal fun HeatTile(r: PerpRow, modifier: Modifier, onOpen: (String) -> Unit) {
    // A tap appends the quote asset, so symbol "BTC" opens "BTCUSDT".
    BoxWithConstraints(
        modifier.clip(TileShape).background(heatColor(r.change24))
            .pressable({ onOpen(r.symbol + "USDT") }, shape = TileShape),
    ) {
        // Tiles under 84 dp wide drop the price and funding lines and use smaller type, leaving
        // just the symbol and the 24 h move.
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
        // A stored key is accepted only if it still exists in MARKET_SUBS. Otherwise the hub
        // starts on "charts".
        mutableStateOf(store.kvGet("mk_sub")?.takeIf { s -> MARKET_SUBS.any { it.first == s } } ?: "charts")
    }

    // Every tab change goes through here, so the local state, the persisted key and the caller's
    // callback stay in step.
    fun setSub(s: String) {
        sub = s
        store.kvPut("mk_sub", s)
        onSubChange?.invoke(s)
    }

    // A caller-supplied sub wins over the saved one, and in that case the chip rows are hidden, so
    // the caller drives navigation.
    val current = extSub ?: sub
    val boards = MARKET_SUBS.filter { it.first != "charts" }
    var board by rememberSaveable {
        // Same validation as the tab, defaulting to "watch". This selection is used only by the
        // wide layout.
        mutableStateOf(store.kvGet("mk_board")?.takeIf { b -> boards.any { it.first == b } } ?: "watch")
    }
    // An externally supplied board is remembered the same way a tab tap is.
    LaunchedEffect(extSub) {
        // "charts" is not a board, so it leaves the remembered board untouched.
        if (extSub != null && extSub != "charts" && boards.any { it.first == extSub }) {
            board = extSub
            store.kvPut("mk_board", extSub)
        }
    }
    // Bumped on every chart open so the chart panel restarts.
    var chartEpoch by rememberSaveable { mutableIntStateOf(0) }
    // Below 600 dp wide, one paged column holds every tab including charts. Otherwise the chart
    // stays visible beside the boards.
    if (windowInfo().widthDp < 600) {
        Column(verticalArrangement = Arrangement.spacedBy(SpaceM)) {
            if (extSub == null) {
                ChipRow {
                    MARKET_SUBS.forEach { (k, label) ->
                        FilterChip(selected = k == current, onClick = { setSub(k) }, label = { Text(label) })
                    }
                }
            }
            // An unknown key gives -1, which is clamped to page 0.
            val index = MARKET_SUBS.indexOfFirst { it.first == current }
            SlideByIndex(if (index < 0) 0 else index) { page ->
                val k = MARKET_SUBS[page].first
                if (k == "charts") {
                    MarketsPanel()
                } else {
                    // The symbol is stored first, so the chart panel that opens next reads the new
                    // market and symbol.
                    BoardBody(k) { market, symbol ->
                        openChart(market, symbol)
                        setSub("charts")
                    }
                }
            }
        }
    } else {
        // On wide screens the chart is already on screen. Bumping chartEpoch changes the key
        // below, which discards MarketsPanel's state so it is built again from the stored symbol.
        val open: (String, String) -> Unit = { market, symbol ->
            openChart(market, symbol)
            chartEpoch++
        }
        TwoPane(true, {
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
                // Board chips save "mk_board" directly and don't call setSub, so "mk_sub" and
                // onSubChange are left unchanged.
                SlideByIndex(if (index < 0) 0 else index) { page ->
                    BoardBody(boards[page].first, open)
                }
            }
        }, 0.62f)
    }
}

/** Holdings with quotes refreshed every 30 s, and a dialog to add one. */
@Composable
private fun PortfolioPanel() {
    val snack = LocalSnack.current
    val tick by RefreshBus.tick.collectAsState()
    // Loaded once. After that the list changes only through the add dialog, which also saves it.
    val holdings = remember { mutableStateOf(MarketBoard.holdings()) }
    val quotes = remember { mutableStateOf<Map<Pair<String, String>, Quote>>(emptyMap()) }
    val adding = remember { mutableStateOf(false) }
    // Restarts when holdings change, so a newly added holding is quoted at once; distinct()
    // fetches a pair held twice only once. A failed poll keeps the last quotes.
    LaunchedWhileStarted(holdings.value, tick) {
        while (true) {
            runCatching { quotes.value = MarketBoard.quotes(holdings.value.map { it.market to it.symbol }.distinct()) }
            delay(30_000)
        }
    }
    Panel(Modifier.contentWidth()) {
        PortfolioPanelLambda(adding, holdings, quotes, snack)
    }
    if (adding.value) {
        // These are remembered inside the dialog branch, so they leave composition when the dialog
        // closes, and each reopening starts with empty fields and "Binance".
        val market = remember { mutableStateOf("Binance") }
        val symbol = remember { mutableStateOf("") }
        val qtyText = remember { mutableStateOf("") }
        val costText = remember { mutableStateOf("") }
        FormDialog("Add holding", { adding.value = false }, "Save", {
            val qty = qtyText.value.toDoubleOrNull()
            val cost = costText.value.toDoubleOrNull()
            val sym = Markets.normalise(market.value, symbol.value)
            if (qty != null && cost != null && !sym.isBlank()) {
                // A holding is appended even if the same pair is already held. The whole list is
                // saved, and the new list value restarts the quote loop.
                holdings.value = holdings.value + Holding(market.value, sym, qty, cost)
                MarketBoard.saveHoldings(holdings.value)
                adding.value = false
            }
        }) {
            Column(verticalArrangement = Arrangement.spacedBy(SpaceS)) {
                PortfolioFieldsLambda(market, symbol, qtyText, costText)
            }
        }
    }
}

/** Sparkline scaled between the series' min and max. */
@Composable
internal fun Spark(values: List<Double>?, color: Color, modifier: Modifier) {
    Canvas(modifier) {
        // With fewer than two points there is no line to draw, so the canvas stays empty.
        if (values != null && values.size >= 2) {
            val lo = values.min()
            val hi = values.max()
            // A flat series would divide by zero. Using 1 puts every point at hi - v = 0, so the
            // line runs along the top at y = 1.
            val range = (hi - lo).takeIf { it > 0.0 } ?: 1.0
            val path = Path()
            values.forEachIndexed { i, v ->
                val x = size.width * (i.toFloat() / (values.size - 1))
                // There is a 1 px inset at the top and bottom. Example: values [1, 3, 2] with
                // height 42 give range 2, points (0, 41), (w/2, 1) and (w, 21).
                val y = ((hi - v) / range * (size.height - 2f)).toFloat() + 1f
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(path, color, style = Stroke(width = 1.6f))
        }
    }
}

/** Market chips plus a symbol field; the symbol is normalised before it's handed on. */
@Composable
internal fun SymbolAdder(market: String, onMarket: (String) -> Unit, hint: String, onAdd: (String, String) -> Unit) {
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
            // Input is cut to 24 characters as it is typed.
            Field(text, { text = it.take(24) }, Modifier.weight(1f), placeholder = hint, singleLine = true)
            KitButton("Add", {
                val sym = Markets.normalise(market, text)
                // The field is cleared only after a successful add, so a symbol that normalises to
                // blank stays in the field.
                if (!sym.isBlank()) {
                    onAdd(market, sym)
                    text = ""
                }
            }, variant = ButtonKind.Tonal)
        }
    }
}

/** Watchlist: live Binance mini-tickers plus a 20 s quote poll that also saves a snapshot. */
@Composable
private fun WatchlistPanel(onOpen: (String, String) -> Unit) {
    val snack = LocalSnack.current
    val tick by RefreshBus.tick.collectAsState()
    val items = remember { mutableStateOf(MarketBoard.watchlist()) }
    val quotes = remember { mutableStateOf<Map<Pair<String, String>, Quote>>(emptyMap()) }
    val addMarket = remember { mutableStateOf("Binance") }
    LaunchedWhileStarted(items.value) {
        // Only Binance entries are streamed. With none, the effect ends at once and the 20 s poll
        // below is the only source of quotes.
        val binance = items.value.filter { it.first == "Binance" }
        if (binance.isEmpty()) return@LaunchedWhileStarted
        // Binance stream names use lowercase symbols, hence lowercase() here; the collector
        // matches incoming symbols against the upper-case form.
        val streams = binance.map { it.second.lowercase() + "@miniTicker" }
        // The effect is keyed on items, so adding or removing an entry cancels this collection and
        // opens a new stream set.
        Markets.streamForever("Binance", streams).collect(WatchlistQuoteCollector(this, binance, quotes))
    }
    LaunchedWhileStarted(items.value, tick) {
        while (true) {
            // The poll replaces the whole map, including entries the live stream added since the
            // last poll. A failed poll or snapshot save is ignored so that polling carries on.
            runCatching { quotes.value = MarketBoard.quotes(items.value) }
            // The snapshot uses whatever quotes.value holds after the poll: the fresh map, or the
            // previous one if the poll failed.
            runCatching { MarketBoard.saveSnapshot(items.value, quotes.value) }
            delay(20_000)
        }
    }
    Panel(Modifier.contentWidth()) {
        WatchlistPanelContent(items, onOpen, quotes, snack, addMarket).invoke(this)
    }
}

/** Funding tint: strongly positive reads warn, negative accent, the rest muted. */
internal fun fundingColor(pct: Double): Color =
    if (pct >= 0.03) KitColors.warn else if (pct <= -0.01) KitColors.accent else KitColors.fg.copy(alpha = 0.7f)

/** Colour for gains. */
internal val gainC: Color get() = KitColors.gain

/** Colour for losses. */
internal val lossC: Color get() = KitColors.loss

/**
 * Crypto-heatmap tile colour: |24h move| sets how saturated, sign picks the
 * hue.
 */
internal fun heatColor(change: Double): Color {
    // Strength grows linearly up to an 8% move. Any move of 8% or more in either direction is
    // fully saturated.
    val strength = (abs(change) / 8.0).coerceIn(0.0, 1.0).toFloat()
    // The gain or loss colour is first mixed halfway toward the background, which softens the hue
    // before the tile is blended.
    val hue = lerp(if (change >= 0.0) KitColors.gain else KitColors.loss, KitColors.bg, 0.5f)
    // Even a zero move blends 22% toward the hue. Example: +4% gives strength 0.5, so the fraction
    // is 0.5 * 0.78 + 0.22 = 0.61 from card toward the gain hue.
    return lerp(KitColors.card, hue, strength * 0.78f + 0.22f)
}

/** Persist the chosen market and symbol and record the view. */
private fun openChart(market: String, symbol: String) {
    // The symbol is stored per market under "mk_sym_<market>", so each market keeps its own last
    // symbol alongside the last market chosen.
    val store = MarketsEnv.store
    store.kvPut("mk_market", market)
    store.kvPut("mk_sym_$market", symbol)
    MarketsIngest.chartViewed(market, symbol)
}

/** "+3.41%"-style readout for a 24h percent. */
internal fun pct(change: Double?): String = change?.let {
    val s = if (it >= 0) "+" else ""
    "$s${"%.2f".format(it)}%"
} ?: ""

/** Compact price string: big coins to 0, cents to 4dp, memes to 6. */
internal fun priceShort(p: Double): String = when {
    // Examples: 64250.7 reads "64,251", 2.5 reads "2.50", 0.5 reads "0.5000" and 0.00012 reads
    // "0.000120". Negative prices fall to the six-decimal branch.
    p >= 1000 -> "%,.0f".format(p)
    p >= 1    -> "%.2f".format(p)
    p >= 0.01 -> "%.4f".format(p)
    else      -> "%.6f".format(p)
}

/** Whole numbers without decimals, others to at most 4 dp without trailing zeros. */
internal fun trim(d: Double): String {
    // toLong truncates toward zero, so only exact integers match. For example, 2.0 reads "2" and
    // 1.25 goes "1.2500" to "1.25". The ',' trim covers locales that use a comma decimal
    // separator.
    val whole = d.toLong()
    return if (d == whole.toDouble()) whole.toString() else "%.4f".format(d).trimEnd('0').trimEnd('.', ',')
}

/** The theme colours and type the boards read, from the current theme. */
private object KitColors {
    val warn: Color get() = AppTheme.current().tertiary
    val muted: Color get() = AppTheme.current().muted
    val fg: Color get() = AppTheme.current().text
    val accent: Color get() = AppTheme.current().accent
    val gain: Color get() = AppTheme.current().positive
    val loss: Color get() = AppTheme.current().negative
    val bg: Color get() = AppTheme.current().background
    val card: Color get() = AppTheme.current().surface
    val type: TypographyScale get() = AppTheme.current().typography
}

/**
 * The theme scale has no titleSmall, so this maps it to bodyEmphasis. HeatTile uses it for the
 * symbol on wide tiles.
 */
private val TypographyScale.titleSmall get() = bodyEmphasis
