package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.AppTheme.DsTextField
import app.ui.ComposeHelpers
import app.ui.ExpandableSection
import app.ui.HintLabel
import app.ui.KeyedHandlers
import app.ui.SmallLabel
import app.ui.Spacing
import app.ui.DecimalKeyboard
import app.ui.TextLabel
import app.ui.ThemeState
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperNotReady
import `fun`.harshit.keelmoney.markets.data.PaperPlot
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope

// Parts of the strategies screen (StrategiesUi.kt, StrategiesUiKt.kt and their pieces): the
// route's list items, the paper figures' formatting, the go-live helpers, the
// strategy controls, the metrics panel and the paper charts.

/** The strategies route: the one item of the Markets page. */
fun LazyListScope.strategiesItems() { item { StrategiesTab() } }

// ── Formatting of paper figures ─────────────────────────────────────────────────

/** Grouped without decimals from 1000 up, else two decimals (as Paper's own figures). */
internal fun paperMoney(v: Double): String = if (abs(v) >= 1000) "%,.0f".format(v) else "%.2f".format(v)

/** Always signed: +12.50, -1,234. */
internal fun paperSigned(v: Double): String = (if (v >= 0) "+" else "-") + paperMoney(abs(v))

/** Signed percent with one decimal: +3.1%. */
internal fun paperPct(v: Double): String = "%+.1f%%".format(v)

internal fun paperPct1(v: Double): String = "%+.1f%%".format(v)

/** Gain, loss or flat colour. */
internal fun paperColor(v: Double): Color = when {
    v > 0 -> AppTheme.current().positive
    v < 0 -> AppTheme.current().error
    else -> AppTheme.current().muted
}

/** The base asset of a pair: BTCUSDT gives BTC; a symbol without a known quote stays whole. */
internal fun paperBase(symbol: String): String =
    listOf("USDT", "USDC", "FDUSD", "BUSD", "USD").firstOrNull { symbol.length > it.length && symbol.endsWith(it) }
        ?.let { symbol.dropLast(it.length) } ?: symbol

internal fun paperTime(t: Long): String = SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(Date(t))

internal fun paperDay(t: Long): String = SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(t))

/** A price with the decimals its size needs. */
internal fun paperPx(v: Double): String = when {
    abs(v) >= 1000 -> "%,.2f".format(v)
    abs(v) >= 1 -> "%.4f".format(v).trimEnd('0').trimEnd('.', ',')
    else -> "%.6f".format(v).trimEnd('0').trimEnd('.', ',')
}

/** How long ago [t] was: 3d 4h, 2h 5m, 12m. */
internal fun paperSince(t: Long): String {
    val m = ((System.currentTimeMillis() - t) / 60_000).coerceAtLeast(0)
    return when {
        m >= 1440 -> "${m / 1440}d ${m % 1440 / 60}h"
        m >= 60 -> "${m / 60}h ${m % 60}m"
        else -> "${m}m"
    }
}

internal fun qtyText(q: Double): String = "%.6f".format(q).trimEnd('0').trimEnd('.', ',')

/** The index of the candle that holds time [t] (the last one starting at or before it). */
internal fun paperIndexAt(cs: List<Candle>, t: Long): Int {
    var lo = 0
    var hi = cs.lastIndex
    while (lo < hi) {
        val mid = (lo + hi + 1) / 2
        if (cs[mid].t <= t) lo = mid else hi = mid - 1
    }
    return lo.coerceAtLeast(0)
}

internal fun statusWord(status: String): String = when (status) {
    "running" -> "Running"
    "stopped" -> "Stopped"
    "killed" -> "Killed"
    "error" -> "Error"
    else -> status.replaceFirstChar { it.uppercase() }
}

internal fun modeColor(mode: String): Color = if (mode == "live") AppTheme.current().error else AppTheme.current().secondary

/** Banked P&L, open P&L and the number of trades of one symbol. */
internal fun legStats(trades: List<PaperTrade>, symbol: String): Triple<Double, Double, Int> {
    val mine = trades.filter { it.symbol == symbol }
    return Triple(mine.filter { !it.open }.sumOf { it.pnl }, mine.filter { it.open }.sumOf { it.pnl }, mine.size)
}

/** The trades plus one open trade for each position that no open trade stands for. */
internal fun withOpenTrades(s: PaperStrategy): List<PaperTrade> {
    val open = s.trades.filter { it.open }
    val extra = s.positions.filter { p -> open.none { it.symbol == p.symbol } }.map { p ->
        PaperTrade("pos-" + p.symbol, p.symbol, p.side, p.qty, p.since, p.entryPrice, 0L, 0.0, 0.0, p.uPnl, p.uPnlPct, "open position")
    }
    return s.trades + extra
}

// ── Go live ─────────────────────────────────────────────────────────────────────

/** The server not ready closes the dialog; any other failure shows its text. */
internal fun goLiveFail(onNotReady: () -> Unit, msg: MutableState<String?>, e: Exception) {
    if (e is PaperNotReady) onNotReady() else msg.value = liveError(e)
}

internal fun liveError(e: Exception): String = e.message ?: "That did not work."

/** What each step of the go-live dialog shows: the plan, the code field, then the live key. */
@Composable
internal fun LiveDialogBody(
    strategy: PaperStrategy,
    platformLocal: ClipboardManager,
    theme: ThemeState,
    step: Int,
    code: String,
    onCode: (String) -> Unit,
    sentAt: Long,
    note: String,
    pendingId: String?,
    error: String?,
) {
    Column {
        when (step) {
            0 -> Text("A one-time code is sent to your phone. Enter it next, and " + strategy.name +
                " trades real money from then on.", color = theme.muted)
            1 -> {
                val until = pendingId?.toLongOrNull()?.takeIf { it > 0 }
                Text("Code sent at " + paperTime(sentAt) + (if (until != null) ", valid until " + paperTime(until) else "") + ".", color = theme.muted)
                DsTextField(code, { onCode(it.take(12)) }, Modifier.fillMaxWidth().padding(top = Spacing.small), label = "Code",
                    singleLine = true, keyboardOptions = DecimalKeyboard)
            }
            else -> {
                Text("The live key. The kill switch asks for it; it is kept on this phone.", color = theme.muted)
                Text(note, Modifier.padding(top = Spacing.small), color = theme.text, style = theme.typography.code)
                TextButton({ platformLocal.setText(AnnotatedString(note)) }) { Text("Copy the key") }
            }
        }
        error?.let { Text(it, Modifier.padding(top = Spacing.small), color = theme.error) }
    }
}

// ── Controls ────────────────────────────────────────────────────────────────────

/** The strategy's buttons; each runs through [runStrategyAction] or opens its dialog. */
@Composable
internal fun ControlActions(
    strategy: PaperStrategy,
    dialog: MutableState<String?>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    snack: KeyedHandlers,
    reload: MutableIntState,
    id: String,
    capital: MutableState<String>,
    gated: Boolean,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        StrategyDetailActions(strategy, id, gated, busy, dialog, capital) { done, block ->
            runStrategyAction(scope, snack, busy, reload, done, block)
        }
    }
}

// ── Metrics ─────────────────────────────────────────────────────────────────────

/** The strategy's metrics in groups, against the backtest's when there is one. */
@Composable
internal fun MetricsPanel(s: PaperStrategy, trades: List<PaperTrade>) {
    val m = remember(s, trades) { Paper.metricsOf(s) }
    val open = rememberSaveable(s.id) { mutableStateOf<String?>(null) }
    Panel {
        ExpandableSection("Metrics", subtitle = if (s.backtest != null) "Backtest, now and the change" else "Tap a line to see what it means", alwaysExpanded = true) {
            for ((group, list) in PAPER_GROUPS) {
                val present = list.filter { m[it.first] != null }
                if (present.isNotEmpty()) {
                    SmallLabel(group, Modifier.padding(top = Spacing.small))
                    MetricsPanelRowContent(present, m, s, open, s.backtest?.metrics)()
                }
            }
        }
    }
}

/** A metric as text: money signed, percents with %, counts whole, ratios with two decimals. */
internal fun metricText(key: String, value: Double): String = when {
    key in setOf("pnl", "realized", "unrealized", "bestTrade", "worstTrade") -> paperSigned(value)
    key == "fees" -> paperMoney(value)
    key == "trades" -> value.toLong().toString()
    key == "avgHoldHours" -> "%.1f h".format(value)
    key.endsWith("Pct") -> "%.2f%%".format(value)
    else -> "%.2f".format(value)
}

/** 0 poor, 1 in between, 2 good, by the bands of [PAPER_GLOSSARY]; -1 for keys without bands. */
internal fun verdictOf(key: String, value: Double): Int {
    fun up(lo: Double, hi: Double) = if (value < lo) 0 else if (value < hi) 1 else 2
    fun down(lo: Double, hi: Double) = if (value < lo) 2 else if (value < hi) 1 else 0
    return when (key) {
        "totalReturnPct" -> up(0.0, 10.0)
        "maxDrawdownPct" -> down(10.0, 25.0)
        "currentDrawdownPct" -> down(2.0, 10.0)
        "sharpe", "sortino" -> up(0.5, 1.5)
        "winRatePct" -> up(40.0, 55.0)
        "profitFactor", "payoffRatio" -> up(1.0, 1.5)
        "expectancyPct" -> up(0.0, 0.2)
        else -> -1
    }
}

// ── Charts ──────────────────────────────────────────────────────────────────────

/** A point of an equity curve. */
internal class PaperPoint(val t: Long, val v: Double)

internal fun buildEquitySeries(s: PaperStrategy, curve: List<PaperPoint>, trades: List<PaperTrade>): PaperSeries? =
    if (curve.size >= 2) PaperSeries(curve.map { it.t }, curve.map { it.v }) else s.equitySeries ?: equityOf(s.copy(trades = trades))

/** The banked ("real") or open ("unreal") part of the curve. */
internal fun buildPeriodEquity(s: PaperStrategy, curve: List<PaperPoint>, trades: List<PaperTrade>, mode: String): PaperSeries? =
    if (mode == "real") s.realizedCurve else s.unrealizedCurve

/** The equity curve with its baseline, the rebased backtest and the strategy's closed trades. */
@Composable
internal fun EquityChart(
    series: PaperSeries?,
    baseline: Double,
    backtest: PaperSeries?,
    trades: List<PaperTrade>,
    selectedIndex: Int?,
    onSelect: (Int?) -> Unit,
    strategy: PaperStrategy,
) {
    if (series == null || series.size < 2) {
        HintLabel("No curve yet. It appears after the first bars or closed trades.")
        return
    }
    PaperEquityChart(series, capital0 = baseline, trades = trades, selected = selectedIndex, onSelect = onSelect,
        bt = backtest, splitAt = strategy.startedAt)
    val i = selectedIndex?.takeIf { it in 0 until series.size }
    if (i != null) TextLabel(paperTime(series.t[i]) + "   " + paperMoney(series.v[i]), Modifier.padding(top = Spacing.small))
}

/**
 * The curve [s] over time with a dashed [capital0] line, the dashed backtest [bt], the stretches
 * below the running high shaded, a tick per closed trade and a mark at [splitAt]. A tap picks the
 * point at that time ([seekEquity]); the right 56 dp hold the value labels.
 */
@Composable
internal fun PaperEquityChart(
    s: PaperSeries,
    selected: Int?,
    onSelect: (Int?) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    height: Dp = 200.dp,
    capital0: Double? = null,
    trades: List<PaperTrade> = emptyList(),
    bt: PaperSeries? = null,
    splitAt: Long = 0L,
) {
    val theme = AppTheme.current()
    val density = LocalDensity.current.density
    val measurer = rememberTextMeasurer()
    val style = theme.typography.caption.copy(color = theme.muted)
    Canvas(
        modifier.height(height).pointerInput(s, bt) { seekEquity(density, { s }, onSelect, { bt }) },
    ) {
        val plotW = size.width - 56 * density
        if (s.size < 2 || plotW <= 0f) return@Canvas
        val t0 = min(s.t.first(), bt?.t?.firstOrNull() ?: Long.MAX_VALUE)
        val t1 = s.t.last()
        val all = s.v + (bt?.v ?: emptyList()) + listOfNotNull(capital0)
        val lo = all.min()
        val hi = all.max().let { if (it == lo) lo + 1.0 else it }
        fun x(t: Long) = ((t - t0).toDouble() / max(1L, t1 - t0) * plotW).toFloat()
        fun y(v: Double) = (size.height - (v - lo) / (hi - lo) * size.height).toFloat()
        val dashed = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
        capital0?.let { drawLine(theme.muted, Offset(0f, y(it)), Offset(plotW, y(it)), 1f, pathEffect = dashed) }
        bt?.let { drawSeries(it.t, it.v, { t -> x(t) }, { v -> y(v) }, theme.muted, dashed) }
        // Below the running high: a shaded band between the high and the curve.
        var peak = Double.NEGATIVE_INFINITY
        for (i in 0 until s.size) {
            peak = max(peak, s.v[i])
            if (s.v[i] < peak) drawLine(theme.error.copy(alpha = 0.18f), Offset(x(s.t[i]), y(peak)), Offset(x(s.t[i]), y(s.v[i])), 2f)
        }
        drawSeries(s.t, s.v, { t -> x(t) }, { v -> y(v) }, theme.accent, null)
        trades.filter { !it.open && it.tExit in t0..t1 }.forEach {
            drawLine(theme.muted, Offset(x(it.tExit), size.height - 10f), Offset(x(it.tExit), size.height), 2f)
        }
        if (splitAt in t0..t1 && bt != null) drawLine(theme.primary, Offset(x(splitAt), 0f), Offset(x(splitAt), size.height), 1f)
        selected?.takeIf { it in 0 until s.size }?.let { drawCircle(theme.accent, 5f * density, Offset(x(s.t[it]), y(s.v[it]))) }
        drawText(measurer, paperMoney(hi), Offset(plotW + 4f, 0f), style)
        drawText(measurer, paperMoney(lo), Offset(plotW + 4f, size.height - 14f * density), style)
    }
}

private fun DrawScope.drawSeries(t: List<Long>, v: List<Double>, x: (Long) -> Float, y: (Double) -> Float, color: Color, effect: PathEffect?) {
    val n = min(t.size, v.size)
    if (n < 2) return
    val path = Path()
    for (i in 0 until n) if (i == 0) path.moveTo(x(t[i]), y(v[i])) else path.lineTo(x(t[i]), y(v[i]))
    drawPath(path, color, style = Stroke(width = 2f, pathEffect = effect))
}

/** A small line of [values]. */
@Composable
internal fun PaperSpark(values: List<Double>, modifier: Modifier = Modifier, color: Color = AppTheme.current().accent) {
    Canvas(modifier.height(36.dp)) {
        if (values.size < 2) return@Canvas
        val lo = values.min()
        val hi = values.max().let { if (it == lo) lo + 1.0 else it }
        drawSeries(values.indices.map { it.toLong() }, values, { i -> i * size.width / (values.size - 1) },
            { v -> (size.height - (v - lo) / (hi - lo) * size.height).toFloat() }, color, null)
    }
}

/** A strategy's own plot ([PaperPlot]) under its name, folded away on a tap; starts [folded]. */
@Composable
internal fun PlotFold(strategyId: String, plot: PaperPlot, color: Color, folded: Boolean) {
    var fold by rememberSaveable(strategyId, plot.name) { mutableStateOf(folded) }
    Column(Modifier.fillMaxWidth().padding(top = Spacing.small)) {
        Text((if (fold) "▸ " else "▾ ") + plot.name + (plot.v.lastOrNull()?.let { "   " + "%.4g".format(it) } ?: ""),
            Modifier.fillMaxWidth().clickable { fold = !fold }, color = color, style = AppTheme.current().typography.label)
        if (!fold) PaperSpark(plot.v, Modifier.fillMaxWidth().height(64.dp), color)
    }
}

/** A card-shaped placeholder while the detail loads. */
@Composable
internal fun SkeletonCard() {
    ComposeHelpers.renderSkeletonRow(Modifier.fillMaxWidth(), 2)
}

/** The symbol picker of the trades chart. */
@Composable
internal fun CoinDropdown(syms: List<String>, symbol: String, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton({ open = syms.size > 1 }) { Text(symbol.ifBlank { "–" } + if (syms.size > 1) " ▾" else "") }
        DropdownMenu(open, { open = false }) {
            syms.forEach { s -> DropdownMenuItem(text = { Text(s) }, onClick = { open = false; onPick(s) }) }
        }
    }
}

/** The chart's picks: the tapped candle and the tapped trade. */
internal class PinState {
    var candle by mutableStateOf<Int?>(null)
    var trade by mutableStateOf<String?>(null)
}

/** The panes a strategy plot can be drawn in; the first is the price chart itself. */
internal val PANE_NAMES: List<String> = listOf("price", "lower", "volume", "oscillator")

/**
 * The trades chart: candles [from] until [to] with the [trades] as markers and the price-pane
 * [chartPins] over them, the in-position strip, the picked candle or trade, and the other
 * [plots] under it (a tap on a name focuses it through [onFocusPlot]).
 */
@Composable
internal fun ChartView(
    candles: List<Candle>,
    from: Int,
    to: Int,
    count: Int,
    onRangeChange: (Int) -> Unit,
    onBackChange: (Int) -> Unit,
    emptyLabel: String,
    tradeable: String,
    trades: List<PaperTrade>,
    showAggTrades: Boolean,
    aggTrades: List<PaperTrade>,
    plots: List<PaperPlot>,
    pins: PinState,
    showKeyHints: Boolean,
    focusPlot: String?,
    onFocusPlot: (String?) -> Unit,
    available: List<String>,
    predictLines: List<PaperPlot>,
    chartPins: List<Pair<PaperPlot, Color>>,
    focusTrade: PaperLeg?,
    openDetail: Boolean,
    selectedTrade: String?,
    onViewChart: (PaperLeg) -> Unit,
    initialTf: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        if (candles.isEmpty()) {
            TextLabel(emptyLabel)
            return@Column
        }
        val markers = if (showAggTrades) aggTrades else trades
        PaperCandleChart(
            candles, markers.filter { it.symbol == tradeable || it.symbol.isBlank() }, chartPins + predictLines.map { it to AppTheme.current().muted },
            from, to, pins.trade ?: selectedTrade, pins.candle,
            onPickMarker = { id -> pins.candle = null; pins.trade = if (pins.trade == id) null else id },
            onPickCandle = { i -> pins.candle = i; if (i != null) pins.trade = null },
            onScroll = { d -> onBackChange((candles.size - to + d).coerceIn(0, max(0, candles.size - count))) },
            onZoom = { f -> onRangeChange((count / f).toInt().coerceIn(min(20, candles.size), candles.size).let { if (it >= candles.size) 0 else it }) },
            onReset = { onRangeChange(0); onBackChange(0) },
            heightDp = 280,
        )
        PaperPositionStep(candles, markers.filter { it.symbol == tradeable || it.symbol.isBlank() }, from, to)
        val picked = markers.firstOrNull { it.id == pins.trade }
        val c = pins.candle?.let { candles.getOrNull(it) }
        when {
            picked != null -> TradeCard(picked) { pins.trade = null }
            c != null -> TextLabel(paperTime(c.t) + "   O " + paperPx(c.o) + "  H " + paperPx(c.h) + "  L " + paperPx(c.l) + "  C " + paperPx(c.c))
            showKeyHints -> TextLabel("Drag to scroll, double tap to reset. " + initialTf + " candles.")
        }
        if (focusTrade != null && openDetail) {
            TextButton({ onViewChart(focusTrade) }) { Text("Chart of " + paperBase(focusTrade.symbol) + " only") }
        }
        plots.filter { focusPlot == null || it.name == focusPlot }
            .forEach { p ->
                val pane = available.firstOrNull { it.equals(p.pane, true) }
                Text(p.name + (pane?.let { "  ·  $it" } ?: ""), Modifier.padding(top = Spacing.small).clickable { onFocusPlot(if (focusPlot == p.name) null else p.name) },
                    color = AppTheme.current().muted, style = AppTheme.current().typography.caption)
                PaperSpark(p.v, Modifier.fillMaxWidth().height(48.dp))
            }
    }
}

/**
 * Candles [from] until [to], the [markers]' entries (▲) and exits (▼) joined by a line (green won,
 * red lost, blue open), and the [overlays] lines. Tap: the marker near it, else the candle; drag:
 * whole bars through [onScroll] ([panCandleChart]); pinch: [onZoom]; double tap: [onReset].
 */
@Composable
internal fun PaperCandleChart(
    candles: List<Candle>,
    markers: List<PaperTrade>,
    overlays: List<Pair<PaperPlot, Color>>,
    from: Int,
    to: Int,
    highlight: String?,
    picked: Int?,
    onPickMarker: (String) -> Unit,
    onPickCandle: (Int?) -> Unit,
    onScroll: (Int) -> Unit,
    onZoom: (Float) -> Unit,
    onReset: () -> Unit,
    heightDp: Int,
) {
    val theme = AppTheme.current()
    val density = LocalDensity.current.density
    val lo = from.coerceIn(0, candles.size)
    val hi = to.coerceIn(lo, candles.size)
    val shown = candles.subList(lo, hi)
    Canvas(
        Modifier.fillMaxWidth().height(heightDp.dp)
            .pointerInput(candles, lo, hi, markers) {
                detectTapGestures(onDoubleTap = { onReset() }, onTap = { p ->
                    val plotW = size.width - 56 * density
                    if (shown.isEmpty() || p.x > plotW) return@detectTapGestures onPickCandle(null)
                    val i = (p.x / (plotW / shown.size)).toInt().coerceIn(0, shown.lastIndex)
                    val t0 = shown.first().t
                    val tEnd = candles.getOrNull(hi)?.t ?: Long.MAX_VALUE
                    // A marker on the tapped candle, at its entry or its exit, wins over the candle.
                    val near = markers.firstOrNull {
                        it.tEntry >= t0 && it.tEntry < tEnd && paperIndexAt(shown, it.tEntry) == i ||
                            !it.open && it.tExit >= t0 && it.tExit < tEnd && paperIndexAt(shown, it.tExit) == i
                    }
                    if (near != null) onPickMarker(near.id) else onPickCandle(lo + i)
                })
            }
            .pointerInput(lo, hi) { detectTransformGestures { _, _, zoom, _ -> if (zoom != 1f) onZoom(zoom) } }
            .pointerInput(lo, hi) { panCandleChart(density, { hi }, { lo }, onScroll) },
    ) {
        val plotW = size.width - 56 * density
        if (shown.isEmpty() || plotW <= 0f) return@Canvas
        val low = shown.minOf { it.l }
        val high = shown.maxOf { it.h }.let { if (it == low) low + 1.0 else it }
        val w = plotW / shown.size
        fun y(v: Double) = (size.height - (v - low) / (high - low) * size.height).toFloat()
        fun x(i: Int) = i * w + w / 2
        shown.forEachIndexed { i, c ->
            val col = if (c.c >= c.o) theme.positive else theme.error
            drawLine(col, Offset(x(i), y(c.h)), Offset(x(i), y(c.l)), 1f)
            drawLine(col, Offset(x(i), y(c.o)), Offset(x(i), y(c.c)), max(1f, w * 0.6f))
            if (picked == lo + i) drawRect(theme.accent.copy(alpha = 0.15f), Offset(i * w, 0f), Size(w, size.height))
        }
        overlays.forEach { (plot, color) ->
            val pts = shown.indices.mapNotNull { i ->
                val j = plot.t.indexOfLast { it <= shown[i].t }
                if (j >= 0) Offset(x(i), y(plot.v[j])) else null
            }
            for (k in 1 until pts.size) drawLine(color, pts[k - 1], pts[k], 2f)
        }
        val t0 = shown.first().t
        val tEnd = candles.getOrNull(hi)?.t ?: Long.MAX_VALUE
        markers.forEach { m ->
            val col = if (m.open) theme.secondary else if (m.pnl >= 0) theme.positive else theme.error
            val width = if (m.id == highlight) 4f else 2f
            val a = if (m.tEntry >= t0 && m.tEntry < tEnd) Offset(x(paperIndexAt(shown, m.tEntry)), y(m.entry)) else null
            val b = if (!m.open && m.tExit >= t0 && m.tExit < tEnd) Offset(x(paperIndexAt(shown, m.tExit)), y(m.exit)) else null
            if (a != null && b != null) drawLine(col, a, b, width)
            a?.let { drawTriangle(it, 6f * density, true, col, m.open) }
            b?.let { drawTriangle(it, 6f * density, false, col, false) }
        }
    }
}

private fun DrawScope.drawTriangle(at: Offset, r: Float, up: Boolean, color: Color, hollow: Boolean) {
    val path = Path().apply {
        if (up) { moveTo(at.x, at.y); lineTo(at.x - r, at.y + r * 1.6f); lineTo(at.x + r, at.y + r * 1.6f) }
        else { moveTo(at.x, at.y); lineTo(at.x - r, at.y - r * 1.6f); lineTo(at.x + r, at.y - r * 1.6f) }
        close()
    }
    if (hollow) drawPath(path, color, style = Stroke(2f)) else drawPath(path, color)
}

/** A strip under the candles: coloured while a trade is open (long green, short red). */
@Composable
internal fun PaperPositionStep(cs: List<Candle>, markers: List<PaperTrade>, from: Int, to: Int) {
    val theme = AppTheme.current()
    val density = LocalDensity.current.density
    Canvas(Modifier.fillMaxWidth().height(8.dp).padding(top = 2.dp)) {
        val lo = from.coerceIn(0, cs.size)
        val hi = to.coerceIn(lo, cs.size)
        if (hi <= lo) return@Canvas
        val plotW = size.width - 56 * density
        val w = plotW / (hi - lo)
        for (i in lo until hi) {
            val t = cs[i].t
            val m = markers.firstOrNull { it.tEntry <= t && (it.open || it.tExit >= t) } ?: continue
            drawRect(if (m.isLong) theme.positive else theme.error, Offset((i - lo) * w, 0f), Size(w, size.height))
        }
    }
}
