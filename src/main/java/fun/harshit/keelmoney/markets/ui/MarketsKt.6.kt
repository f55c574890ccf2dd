package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.ui.Label
import app.ui.Loadable
import app.ui.panelArea
import app.ui.panelSpacing
import app.ui.sectionSpacing
import app.ui.theme
import app.ui.windowSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.Depth
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Pane
import `fun`.harshit.keelmoney.markets.data.Trade
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Composable
private fun IndicatorPane(pane: Pane, start: Int, end: Int, count: Int) {
    val measurer = rememberTextMeasurer()
    val labelStyle = TextStyle.Default
    Canvas(Modifier.fillMaxSize()) {
        // 56dp on the right is kept free for the axis labels.
        val w = size.width - 56.dp.toPx()
        val h = size.height
        val vals = ArrayList<Double>()
        for (i in start until end) {
            for (l in pane.lines) l.v.getOrNull(i)?.takeIf { it.isFinite() }?.let { vals.add(it) }
            pane.hist?.let { it.getOrNull(i)?.takeIf { v -> v.isFinite() }?.let { v -> vals.add(v) } }
        }
        for (lv in pane.levels) vals.add(lv)
        // With no finite values and no levels there is nothing to scale, so nothing is drawn.
        if (vals.isEmpty()) return@Canvas
        var lo = pane.lo ?: vals.min()
        var hi = pane.hi ?: vals.max()
        // Histogram bars grow from zero, so zero must always lie inside the scale.
        if (pane.hist != null) { lo = min(lo, 0.0); hi = max(hi, 0.0) }
        // A flat range (hi equal to lo) is widened by 1 on each side so yOf never divides by zero.
        // For example, all values at 5 give a 4..6 scale.
        if (hi - lo < 1e-12) { hi += 1.0; lo -= 1.0 }
        val pad = (hi - lo) * 0.06
        // The 6% margin is added only to bounds the pane leaves open. With lo 0 and hi 100, the
        // pad is 6 and the scale becomes -6..106. A fixed pane.lo or pane.hi is kept exact.
        if (pane.lo == null) lo -= pad
        if (pane.hi == null) hi += pad
        fun yOf(v: Double) = ((hi - v) / (hi - lo) * h).toFloat()
        // Each index gets an equal slot and is drawn at the slot's centre. With w 400 and count
        // 100, bw is 4 and cx(start) is 2.
        val bw = w / count
        fun cx(i: Int) = (i - start) * bw + bw / 2f
        // reference levels
        for (lv in pane.levels) {
            drawLine(theme.ink.copy(alpha = 0.18f), Offset(0f, yOf(lv)), Offset(w, yOf(lv)),
                strokeWidth = 1f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
        }
        pane.hist?.let { h2 ->
            val zero = yOf(0.0.coerceIn(lo, hi))
            for (i in start until end) {
                val v = h2.getOrNull(i) ?: continue
                if (v.isNaN()) continue
                val y = yOf(v)
                val col = when {
                    // A volume pane uses one color whatever the bar's sign.
                    pane.title.startsWith("Volume (") -> theme.volume
                    v >= 0 -> theme.up.copy(alpha = 0.6f)
                    else -> theme.down.copy(alpha = 0.6f)
                }
                drawRect(col, Offset(cx(i) - bw * 0.35f, minOf(y, zero)),
                    Size(bw * 0.7f, maxOf(abs(y - zero), 1f)))
            }
        }
        for (l in pane.lines) {
            val path = Path(); var pen = false
            for (i in start until end) {
                val v = l.v.getOrNull(i) ?: Double.NaN
                // A missing or non-finite value lifts the pen, leaving a gap instead of a line
                // bridged across it.
                if (!v.isFinite()) { pen = false; continue }
                val p = Offset(cx(i), yOf(v))
                if (!pen) { path.moveTo(p.x, p.y); pen = true } else path.lineTo(p.x, p.y)
            }
            drawPath(path, Color(l.color), style = Stroke(l.width.dp.toPx() * 0.7f))
        }
        // right axis labels
        fun lab(s: String, y: Float) = drawText(measurer, s, Offset(w + 4.dp.toPx(), y), labelStyle)
        lab(price(hi), 0f)
        lab(price(lo), h - 12.dp.toPx())
        // bottom border
        drawLine(theme.ink.copy(alpha = 0.1f), Offset(0f, h - 1f), Offset(w, h - 1f), strokeWidth = 1f)
    }
}

@Composable
fun MarketsPanel() {
    val store = MarketsEnv.store
    // Number of chart panels, restored from the store and kept within 1..4.
    var count by rememberSaveable {
        mutableIntStateOf((store.kvGet("mk_count")?.toIntOrNull() ?: 1).coerceIn(1, 4))
    }
    val wide = windowSize().widthDp >= 568
    val slots: @Composable () -> Unit = {
        PanelCountPicker(count, store) { count = it }
    }
    Column(Modifier.panelArea(), verticalArrangement = Arrangement.spacedBy(panelSpacing)) {
        val panels = (0 until count).toList()
        if (wide && count > 1) {
            // Two panels per row on wide screens.
            for (row in panels.chunked(2)) {
                Row(horizontalArrangement = Arrangement.spacedBy(panelSpacing)) {
                    for (i in row) {
                        // key(i) ties each panel's state to its index as the count changes.
                        key(i) {
                            Box(Modifier.weight(1f)) { ChartPanel(i, slots) }
                        }
                    }
                    // The spacer keeps a lone panel in the last row at half width.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        } else {
            for (i in panels) {
                key(i) { ChartPanel(i, slots) }
            }
        }
    }
}

@Composable
private fun OrderFlowPanel(market: String, symbol: String, tab: String) {
    var depth by remember { mutableStateOf<Depth?>(null) }
    var trades by remember { mutableStateOf<List<Trade>>(emptyList()) }
    var err by remember { mutableStateOf<String?>(null) }
    LaunchedWhileStarted(market, symbol, tab) {
        // State is cleared when market, symbol or tab changes, so the previous stream's data is
        // not shown while the new one connects.
        depth = null
        trades = emptyList()
        err = null
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        val sym = symbol.lowercase(Locale.ROOT)
        if (tab == "book") {
            Markets.streamForever(market,
                listOf(MarketRelay.depth(sym, 20, if (market == "Binance Perp") 500 else null)))
                .collect { depth = it }
        } else {
            val recent = ArrayList<Trade>()
            var last: Trade? = null
            Markets.streamForever(market, listOf(sym + "@aggTrade")).collect { trade ->
                if (trade == last) return@collect
                last = trade
                // The newest trade goes first.
                recent.add(0, trade)
                trades = recent.toList()
            }
        }
    }
    err?.let {
        Label(it, Modifier.padding(top = sectionSpacing), theme.bad)
    }
    if (tab == "book") {
        Loadable(depth, Modifier.fillMaxWidth(), { LoadingBar() }, { book -> DepthLadder(book) })
    } else {
        // An empty list shows the placeholder until the first trade arrives.
        Loadable(trades.takeIf { it.isNotEmpty() }, Modifier.fillMaxWidth(), { LoadingBar() },
            { list -> TradeTape(list) })
    }
}
