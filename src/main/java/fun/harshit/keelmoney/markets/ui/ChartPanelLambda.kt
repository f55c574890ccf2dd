/*
 * Draws a market chart panel as a callable Compose object, reading every setting from shared
 * mutable state holders rather than from copied values. Each call works out which candles are
 * visible and which one is selected. It then builds overlay lines and lower panes from local
 * indicators and server results. Next it renders the candle chart, the selected candle's prices,
 * the controls, a load hint, an overlay legend, the panes, live quote rows and, for one market, a
 * funding comparison. The callbacks handed to CandleChart write selection, visible count and shift
 * back into those same holders, so the next recomposition sees the change.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.AppTheme.ThemedContainer
import app.ui.ComposeHelpers
import app.ui.HintLabel
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.Line
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Pane
import `fun`.harshit.keelmoney.markets.data.SrvResult
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the state holders themselves, not their values, so each invoke reads the current value
 * during composition; invoke must run inside a composable scope.
 */
internal class ChartPanelLambda(
    private val wantN: Int,
    private val visDelegate: MutableIntState,
    private val shiftDelegate: MutableIntState,
    private val selDelegate: MutableState<Int?>,
    private val intervalDelegate: MutableState<String>,
    private val ctypeDelegate: MutableState<String>,
    private val instsDelegate: MutableState<List<Inst>>,
    private val dataBDelegate: MutableState<MarketData?>,
    private val spreadWithDelegate: MutableState<String?>,
    private val marketDelegate: MutableState<String>,
    private val srvDelegate: MutableState<Map<Int, SrvResult>>,
    private val store: MarketsStore,
    private val sfx: String,
    private val wide: Boolean,
    private val histDelegate: MutableState<String>,
    private val liveDelegate: MutableState<Markets.LiveTick?>,
    private val symbolDelegate: MutableState<String>
) {
    /**
     * Callback bodies take the state holders as explicit arguments, so the lambdas built in invoke
     * capture only those holders and the store.
     */
    companion object {
        /**
         * Sets 90 visible candles and zero shift, then stores the visible count under "mk_vis"
         * plus the suffix; the shift is not written to the store.
         */
        private fun resetChartView(store: MarketsStore, s: String, vis: MutableIntState, shift: MutableIntState): Unit {
            setVisibleCandles(vis, 90)
            setChartShift(shift, 0)
            store.kvPut("mk_vis$s", chartVisible(vis).toString())
            return Unit
        }

        private fun setSelectedIndex(sel: MutableState<Int?>, it: Int?): Unit {
            setChartSelected(sel, it)
            return Unit
        }

        /**
         * Passes the candle count so the pan step can bound the shift against the data length.
         */
        private fun panChart(size: Int, delta: Int, vis: MutableIntState, shift: MutableIntState): Unit {
            chartPan(vis, shift, delta, size)
            return Unit
        }

        /**
         * Passes the reciprocal of the gesture factor, so a factor of 2 reaches zoom as 0.5.
         */
        private fun zoomChart(store: MarketsStore, s: String, vis: MutableIntState, h: Float): Unit {
            chartZoom(store, s, vis, 1 / h)
            return Unit
        }
    }

    @Composable
    operator fun invoke(marketData: MarketData) {
        val n = marketData.candles.size
        // The upper bound is at least 15, so the coerceIn below still has a valid range when fewer
        // than 15 candles are loaded.
        val maxVisible = Math.max(15, n)
        val visible = chartVisible(this.visDelegate).coerceIn(15, maxVisible)
        val maxShift = Math.max(0, n - visible)
        // Example: with n=200, 90 visible and shift 30, maxShift is 110, end is 170 and start is
        // 80. With n=10, visible becomes 15, end is 10 and start is clamped from -5 to 0.
        val end = n - chartShift(this.shiftDelegate).coerceIn(0, maxShift)
        var start = end - visible
        if (start < 0) {
            start = 0
        }
        // With nothing selected, this falls back to the last candle in the window; the result is
        // clamped into the list.
        val selected = (chartSelected(this.selDelegate) ?: (end - 1)).coerceIn(0, n - 1)
        val candle = marketData.candles[selected]
        val chartInterval = chartInterval(this.intervalDelegate)
        // "1d" or any interval ending in "D" shows only the date, "1s" shows seconds, and anything
        // else, such as "4h", shows day, month and minutes.
        val format: DateFormat = SimpleDateFormat(
            if (chartInterval == "1d" || chartInterval.endsWith("D")) "d MMM yy"
            else if (chartInterval == "1s") "HH:mm:ss" else "d MMM HH:mm",
            Locale.getDefault()
        )
        val chartType = chartType(this.ctypeDelegate)
        // Recomputed only when the data or the chart type changes; the Heikin Ashi transform
        // affects the drawn candles only, because the indicators below use the raw candles.
        val list = remember(marketData, chartType) {
            if (chartType(this.ctypeDelegate) == "Heikin Ashi") heikin(marketData.candles) else marketData.candles
        }
        val chartInstruments = chartInstruments(this.instsDelegate)
        // Keeps indicators whose type lacks "srv:" and whose spec is marked as overlay. The
        // counter advances before each overlay call, so a failed indicator still uses up a palette
        // colour. With three overlays and two colours, the colours are 0, 1, 0.
        val list4 = remember(marketData, chartInstruments) {
            // Overlay indicators drawn on top of the candles
            val arrayList = ArrayList<Inst>()
            for (inst in chartInstruments(this.instsDelegate)) {
                if (!inst.type.contains("srv:")) {
                    val spec = Indicators.spec(inst.type)
                    if (spec != null && spec.overlay) {
                        arrayList.add(inst)
                    }
                }
            }
            val arrayList2 = ArrayList<Line>()
            var i2 = 0
            for (inst2 in arrayList) {
                val lines = runCatching {
                    val indicators = Indicators
                    indicators.overlay(inst2, marketData.candles, indicators.PALETTE[i2++ % indicators.PALETTE.size])
                }.getOrDefault(emptyList())
                arrayList2.addAll(lines)
            }
            arrayList2
        }
        val chartInstruments2 = chartInstruments(this.instsDelegate)
        val chartDataB = chartDataB(this.dataBDelegate)
        val chartSpreadWith = chartSpreadWith(this.spreadWithDelegate)
        // Builds non-overlay indicators as separate panes, skipping any that fail. The spread
        // panes are appended only when both secondary data and a spread partner are set.
        val list7 = remember(marketData, chartInstruments2, chartDataB, chartSpreadWith) {
            // Indicators drawn in their own pane below the chart
            val arrayList3 = ArrayList<Inst>()
            for (inst2 in chartInstruments(this.instsDelegate)) {
                if (!inst2.type.contains("srv:")) {
                    val spec2 = Indicators.spec(inst2.type)
                    if (spec2 != null && !spec2.overlay) {
                        arrayList3.add(inst2)
                    }
                }
            }
            val arrayList4 = ArrayList<Pane>()
            for (inst3 in arrayList3) {
                val pane = runCatching { Indicators.pane(inst3, marketData.candles) }.getOrNull()
                if (pane != null) {
                    arrayList4.add(pane)
                }
            }
            val panes = arrayList4.toMutableList()
            val chartDataB2 = chartDataB(this.dataBDelegate)
            val chartSpreadWith2 = chartSpreadWith(this.spreadWithDelegate)
            if (chartDataB2 != null && chartSpreadWith2 != null) {
                panes.addAll(Indicators.spreadPanes(marketData.candles, chartDataB2.candles, Markets.label(chartMarket(this.marketDelegate), chartSpreadWith2)))
            }
            panes
        }
        val arrayList5 = ArrayList<SrvResult>()
        // Server results are looked up by instrument position, so map entries past the end of the
        // instrument list are ignored.
        for (index in chartInstruments(this.instsDelegate).indices) {
            val srvResult: SrvResult? = chartSrv(this.srvDelegate)[index]
            val srvResult2 = if (srvResult != null && srvResult.overlay) srvResult else null
            if (srvResult2 != null) {
                arrayList5.add(srvResult2)
            }
        }
        val arrayList6 = ArrayList<Line>()
        for (srvResult3 in arrayList5) {
            arrayList6.addAll(srvResult3.lines)
        }
        val arrayList7 = ArrayList<Pane>()
        // Each non-server-overlay result becomes a pane labelled after the instrument at the same
        // position, carrying its levels and its lo/hi range.
        for (index in chartInstruments(this.instsDelegate).indices) {
            val srvResult4: SrvResult? = chartSrv(this.srvDelegate)[index]
            val srvResult5 = srvResult4?.takeUnless { it.overlay }
            val pane = srvResult5?.let {
                Pane(Indicators.label(chartInstruments(this.instsDelegate)[index]), it.lines, levels = it.levels, lo = it.lo, hi = it.hi)
            }
            if (pane != null) {
                arrayList7.add(pane)
            }
        }
        // Copied into locals so the remembered lambdas capture these values and holders rather
        // than the whole object.
        val marketsStore = this.store
        val keySuffix = this.sfx
        val selState = this.selDelegate
        val ctypeState = this.ctypeDelegate
        val visState = this.visDelegate
        val shiftState = this.shiftDelegate
        // Box hosting the candle chart
        Box(Modifier.padding(top = SpacingScale.getSpacingE())) {
            // Server overlay lines come before local overlay lines in this list.
            val chartLines = arrayList6 + list4
            val selectedIndex = chartSelected(selState)
            val selectedType = chartType(ctypeState)
            // onSelect is never rebuilt. onPan is rebuilt when the candle count changes, so
            // panning bounds track new data. onZoom and onReset are rebuilt when the store or the
            // key suffix changes.
            val onSelect = remember { { index: Int? -> setSelectedIndex(selState, index) } }
            val onZoom = remember(marketsStore, keySuffix) { { factor: Float -> zoomChart(marketsStore, keySuffix, visState, factor) } }
            val onPan = remember(n) { { delta: Int -> panChart(n, delta, visState, shiftState) } }
            val onReset = remember(marketsStore, keySuffix) { { resetChartView(marketsStore, keySuffix, visState, shiftState) } }
            // Chart height is 420 dp in wide layouts and 300 dp otherwise.
            CandleChart(list, chartLines, selectedIndex, selectedType, start, end, onSelect, onZoom, onPan, onReset,
                if (wide) 420.dp else 300.dp)
        }
        val dateText = format.format(Date(candle.t))
        val tabular = Kit.tabular
        val style = AppTheme.current().typography.caption.merge(tabular)
        Text(dateText, Modifier.padding(top = SpacingScale.getSpacingC()), AppTheme.current().muted, style = style)
        ComposeHelpers.KeyValueList(
            listOfNotNull(
                "O" to price(candle.o),
                "H" to price(candle.h),
                "L" to price(candle.l),
                "C" to price(candle.c),
                if (candle.v > 0.0) "V" to vol(candle.v) else null
            ),
            Modifier.padding(bottom = SpacingScale.getSpacingE()), 5
        )
        ThemedContainer {
            // The controls object is built with the current window size and then invoked with the
            // container as its receiver.
            ChartPanelControls(visible, n, this@ChartPanelLambda.store, this@ChartPanelLambda.sfx, this@ChartPanelLambda.visDelegate, this@ChartPanelLambda.shiftDelegate)(this)
        }
        if (n > 0) {
            val dayFormat: DateFormat = remember { SimpleDateFormat("d MMM yyyy", Locale.getDefault()) }
            // At 19995 or more candles, the hint says the chart limit has been reached. The
            // no-older-data hint needs all of these: more than 5 fewer candles than requested,
            // non-default history, an interval other than "1s", and a Binance spot or perp market.
            // For example, 1000 wanted and 400 loaded qualifies.
            val reason = if (n >= 19995) {
                ". That is the most one chart holds; pick a larger interval to see further back."
            } else if (wantN > n + 5
                && chartHist(this.histDelegate) != "default"
                && chartInterval(this.intervalDelegate) != "1s"
                && (chartMarket(this.marketDelegate) == "Binance" || chartMarket(this.marketDelegate) == "Binance Perp")) {
                ". The market has no older data."
            } else {
                ""
            }
            // With no reason, no hint is shown, even though candles are loaded.
            if (reason.length > 0) {
                val from = dayFormat.format(Date(marketData.candles.first().t))
                val to = dayFormat.format(Date(marketData.candles.last().t))
                HintLabel("Loaded $n candles: $from to $to$reason")
            }
        }
        // The legend appears when either local or server overlay lines exist, and it receives the
        // selected index.
        if (!list4.isEmpty() || !arrayList6.isEmpty()) {
            ThemedContainer(Modifier.padding(top = SpacingScale.getSpacingE())) {
                ChartPanelOverlays(list4, arrayList6, selected)(this)
            }
        }
        // Server panes are drawn before local indicator and spread panes, each using the same
        // window and selection as the chart.
        for (pane in arrayList7 + list7) {
            IndicatorPane(pane, start, end, selected)
        }
        if (!marketData.extra.isBlank()) {
            val liveTick = chartLive(this.liveDelegate)
            // The extra text is hidden once the live tick carries a mark price.
            if (liveTick?.mark == null) {
                HintLabel(marketData.extra, Modifier.padding(top = SpacingScale.spacingExtraSmall))
            }
        }
        val tick = chartLive(this.liveDelegate)
        if (tick != null) {
            // Bid, ask and spread rows need both prices; spread is ask minus bid.
            val quotes = if (tick.bid != null && tick.ask != null) {
                listOf("Bid" to price(tick.bid), "Ask" to price(tick.ask), "Spread" to price(tick.ask - tick.bid))
            } else {
                null
            }
            val perp = if (tick.mark != null && tick.index != null) {
                val mark = "Mark" to price(tick.mark)
                val index = "Index" to price(tick.index)
                // Missing funding is shown as zero. The rate is multiplied by 100 and signed, so
                // 0.0001 displays as "+0.0100%".
                val funding = tick.funding ?: 0.0
                listOf(mark, index, "Funding" to "%+.4f%%".format(funding * 100))
            } else {
                null
            }
            // Null groups drop out, so rows can hold 0, 3 or 6 pairs.
            val rows = listOfNotNull(quotes, perp).flatten()
            if (!rows.isEmpty()) {
                ComposeHelpers.KeyValueList(rows,
                    Modifier.padding(top = SpacingScale.getSpacingE()),
                    3)
            }
        }
        // The funding comparison is shown only for the "Binance Perp" market.
        if (chartMarket(this.marketDelegate) == "Binance Perp") {
            FundingCompare(chartSymbol(this.symbolDelegate))
        }
    }
}

/**
 * These accessors read .value inside composition, so Compose recomposes when the holder changes.
 */
private fun chartVisible(vis: MutableIntState): Int = vis.intValue

private fun chartShift(shift: MutableIntState): Int = shift.intValue

private fun chartSelected(sel: MutableState<Int?>): Int? = sel.value

private fun chartInterval(interval: MutableState<String>): String = interval.value

private fun chartType(ctype: MutableState<String>): String = ctype.value

private fun chartInstruments(insts: MutableState<List<Inst>>): List<Inst> = insts.value

private fun chartDataB(dataB: MutableState<MarketData?>): MarketData? = dataB.value

private fun chartSpreadWith(spreadWith: MutableState<String?>): String? = spreadWith.value

private fun chartMarket(market: MutableState<String>): String = market.value

private fun chartSrv(srv: MutableState<Map<Int, SrvResult>>): Map<Int, SrvResult> = srv.value

private fun chartHist(hist: MutableState<String>): String = hist.value

private fun chartLive(live: MutableState<Markets.LiveTick?>): Markets.LiveTick? = live.value

private fun chartSymbol(symbol: MutableState<String>): String = symbol.value

/**
 * These setters write the holders, which triggers recomposition of the readers above.
 */
private fun setChartSelected(sel: MutableState<Int?>, value: Int?) {
    sel.value = value
}

private fun setChartShift(shift: MutableIntState, value: Int) {
    shift.intValue = value
}

private fun setVisibleCandles(vis: MutableIntState, value: Int) {
    vis.intValue = value
}

/**
 * Note the argument order: pan receives shift first and the visible count second.
 */
private fun chartPan(vis: MutableIntState, shift: MutableIntState, delta: Int, n: Int) = pan(shift, vis, delta, n)

private fun chartZoom(store: MarketsStore, sfx: String, vis: MutableIntState, factor: Float) = zoom(store, sfx, vis, factor)
