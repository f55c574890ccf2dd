package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperChart
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import theme.paperPalette

// Plot panes that are drawn on the price chart itself.
private val OPEN_PLOT_PANES = setOf("price", "main", "overlay", "chart")

@Composable
fun TradesChartPanel(strategy: PaperStrategy, full: PaperStrategy, trades: List<PaperTrade>, selTrade: String, fixed: String? = null, focusTrade: PaperLeg? = null, focusOpen: Boolean = false, onSelect: (String?) -> Unit) {
    val syms = remember(full) { (trades.map { it.symbol } + full.symbols).filterNot { it.isBlank() }.distinct() }
    var symbolState by rememberSaveable(strategy.id, fixed) { mutableStateOf(syms.firstOrNull().orEmpty()) }
    // A saved blank symbol is replaced once symbols become available.
    if (symbolState.isBlank() && syms.isNotEmpty()) symbolState = syms.first()
    val symbol = fixed ?: symbolState
    val tick by RefreshBus.tick.collectAsState()
    var chart by remember(strategy.id, symbol) { mutableStateOf<PaperChart?>(null) }
    var cerr by remember(strategy.id, symbol) { mutableStateOf<String?>(null) }
    var retry by remember(strategy.id, symbol) { mutableIntStateOf(0) }
    val interval = strategy.interval.ifBlank { "1h" }
    val mock = Paper.state.collectAsState().value.mock
    LaunchedWhileStarted(strategy.id, symbol, tick, retry, mock) {
        if (symbol.isBlank()) return@LaunchedWhileStarted
        while (true) {
            try {
                // The last argument is true once the user has tapped retry.
                chart = Paper.chart(full, symbol, interval, retry > 0)
                cerr = null
            } catch (e: CancellationException) {
                // Cancellation must propagate, or the generic catch below would keep the loop
                // alive after the effect stops.
                throw e
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Only show the error while there is nothing to draw yet.
                if (chart == null) cerr = e.message ?: "No candles"
            }
            // Polls again after Power.mult() * 20 seconds. A change to tick, retry, mock or the
            // symbol restarts the loop at once.
            delay(Power.mult() * 20_000L)
        }
    }
    // This panel's own chart-window. range = how many candles show (0 = all of them); back = how far
    // back from the newest candle the window ends (0 = latest).
    var range by rememberSaveable(strategy.id, fixed) { mutableIntStateOf(0) }
    // Not saveable, and reset whenever the symbol changes, while range survives a symbol change.
    var back by remember(strategy.id, symbol) { mutableIntStateOf(0) }
    val focusPlotPane = remember(strategy.id, symbol) { mutableStateOf<String?>(null) }
    val cs = chart?.candles ?: emptyList()
    // Window size in candles. With range 0 and 500 candles, m is 500.
    val m = if (range == 0) cs.size else minOf(range, cs.size)
    // Clamps the window end so it never falls below m. With 100 candles, range 30 and back 90, to
    // becomes 30 rather than 10, and from is 0.
    val to = (cs.size - back).coerceIn(minOf(m, cs.size), maxOf(cs.size, 0))
    val from = maxOf(0, to - m)
    // Bring the selected trade into view: switch to its symbol, or pan so its entry and exit are visible.
    LaunchedEffect(selTrade, cs.size) {
        val trade = trades.firstOrNull { it.id == selTrade } ?: return@LaunchedEffect
        // A panel with a fixed symbol never switches away to another symbol's trade.
        if (fixed != null && trade.symbol != symbol) return@LaunchedEffect
        // Only switches to symbols the picker offers, then waits for that symbol's candles before
        // panning.
        if (trade.symbol.isNotBlank() && trade.symbol != symbol && syms.contains(trade.symbol)) {
            symbolState = trade.symbol
            return@LaunchedEffect
        }
        if (cs.isEmpty()) return@LaunchedEffect
        val i0 = paperIndexAt(cs, trade.tEntry)
        // An open trade has no exit yet, so it reaches the newest candle.
        val i1 = if (trade.open) cs.lastIndex else paperIndexAt(cs, trade.tExit)
        // Pans only when the trade is not already fully inside [from, to).
        if (i0 < from || i1 >= to) {
            val mid = (i0 + i1) / 2
            // Centres the window on the trade. With 100 candles, m 20 and a trade on candles 40 to
            // 50, mid is 45 and back = 100 - min(100, 55) = 45, so the window runs from 35 to 55.
            back = (cs.size - minOf(cs.size, m / 2 + mid)).coerceAtLeast(0)
        }
    }
    // Trades on this symbol (or without one); falls back to the chart's own trades.
    val openTrades = remember(trades, symbol, chart) {
        trades.filter { (it.symbol == symbol) || it.symbol.isBlank() }.ifEmpty { chart?.trades ?: emptyList() }
    }
    // Price-pane plots of the strategy, each paired with a palette colour.
    val paletteName = paperPalette.name
    val chartPins = remember(full, paletteName) {
        full.plots.filter { it.pane.lowercase() in OPEN_PLOT_PANES }
            .mapIndexed { i, p -> Pair(p, paperPalette.plot[(i + 1) % paperPalette.plot.size]) }
    }

    Panel(Modifier.fillMaxSize(), freeze = false) {
            // Symbol picker + trade-marker legend.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Chart", color = Markets.sky, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(6.dp))
                CoinDropdown(syms, symbol) { symbolState = it }
                Spacer(Modifier.width(8.dp))
                Text("▲ buy · ▼ sell · filled = closed trade · hollow = open", color = Markets.textDim, fontSize = 10.sp)
                if (focusPlotPane.value != null) {
                    // Clicking the label clears the focused plot.
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "${focusPlotPane.value} focused",
                        color = Markets.amber, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { focusPlotPane.value = null },
                    )
                    Text("×", color = Markets.amber, fontSize = 10.sp, modifier = Modifier.clickable { focusPlotPane.value = null })
                }
                Spacer(Modifier.weight(1f))
            }
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().weight(1f)) {
                when {
                    symbol.isBlank() -> Text("No symbol.", color = Markets.textDim, fontSize = 11.sp)
                    // Tapping the error bumps retry, which restarts the loading loop.
                    cs.isEmpty() -> Text(
                        cerr ?: "Loading chart…", color = Markets.textDim, fontSize = 11.sp,
                        modifier = Modifier.clickable(enabled = cerr != null) { retry++ },
                    )
                    else -> ChartView(
                        cs, from = from, to = to, count = m, onRangeChange = { range = it }, onBackChange = { back = it },
                        emptyLabel = "", tradeable = symbol, trades = openTrades, showAggTrades = false, aggTrades = trades,
                        plots = chart?.plots ?: emptyMap(), pins = remember { PinState() }, showKeyHints = false,
                        focusPlot = focusPlotPane.value, onFocusPlot = { focusPlotPane.value = it },
                        available = PANE_NAMES.drop(1),
                        predictLines = chart?.predictLines ?: emptyList(),
                        chartPins = chartPins, focusTrade = focusTrade?.takeIf { leg -> leg.symbol == symbol }, openDetail = focusOpen,
                        selectedTrade = selTrade,
                        onViewChart = { leg -> onSelect(leg.symbol) },
                        initialTf = interval,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
    }
}
