package `fun`.harshit.keelmoney.markets.ui

import H1.M3
import H1.l2_2
import H1.w3
import L.y0_2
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

internal class ChartPanelLambda(
    private val wantN: Int,
    private val visDelegate: L.g0_2,
    private val shiftDelegate: L.g0_2,
    private val selDelegate: L.j0,
    private val intervalDelegate: L.j0,
    private val ctypeDelegate: L.j0,
    private val instsDelegate: L.j0,
    private val thisPanel: s.z_2,
    private val dataBDelegate: L.j0,
    private val spreadWithDelegate: L.j0,
    private val marketDelegate: L.j0,
    private val srvDelegate: L.j0,
    private val store: MarketsStore,
    private val sfx: String,
    private val wide: Boolean,
    private val histDelegate: L.j0,
    private val liveDelegate: L.j0,
    private val symbolDelegate: L.j0
) : (MarketData, L.m_2, Int) -> Unit {
    companion object {
        /**
         * Resets to 90 visible candles at the newest end. Only the visible count is persisted,
         * under "mk_vis" plus the suffix. The shift is not stored.
         */
        private fun resetChartView(store: MarketsStore, s: String, vis: L.g0_2, shift: L.g0_2): Unit {
            chartSetSelectedVisible(vis, 90)
            setChartShift(shift, 0)
            store.kvPut("mk_vis$s", chartVisible(vis).toString())
            return Unit
        }

        private fun setSelectedIndex(sel: L.j0, it: Int?): Unit {
            setChartSelected(sel, it)
            return Unit
        }

        private fun panChart(size: Int, delta: Int, vis: L.g0_2, shift: L.g0_2): Unit {
            chartPan(vis, shift, delta, size)
            return Unit
        }

        private fun zoomChart(store: MarketsStore, s: String, vis: L.g0_2, h: Float): Unit {
            // Passes the reciprocal of the gesture factor, so h = 2 becomes 0.5 and h = 0.5
            // becomes 2.
            chartZoom(store, s, vis, 1 / h)
            return Unit
        }
    }

    override fun invoke(marketData: MarketData, composer: L.m_2, i: Int) {
        val n = marketData.candles.size
        // Window math. Example: n = 100, stored visible 200, shift 30 gives visible 100, maxShift
        // 0, end 100, start 0. Example: n = 10 gives visible 15 and end 10, so start is -5 and is
        // clamped to 0 below.
        val maxVisible = Math.max(15, n)
        val visible = chartVisible(this.visDelegate).coerceIn(15, maxVisible)
        val maxShift = Math.max(0, n - visible)
        val end = n - chartShift(this.shiftDelegate).coerceIn(0, maxShift)
        var start = end - visible
        if (start < 0) {
            start = 0
        }
        // Precondition: there must be at least one candle, because coerceIn(0, n - 1) throws when
        // n is 0. With nothing selected, the last visible candle (end - 1) is used.
        val selected = (chartSelected(this.selDelegate) ?: (end - 1)).coerceIn(0, n - 1)
        val candle = marketData.candles[selected]
        val chartInterval = chartInterval(this.intervalDelegate)
        // "1d" and intervals passing the "D" check show dates only, "1s" shows seconds, and
        // everything else shows day and minute.
        val format: DateFormat = SimpleDateFormat(
            if (chartInterval == "1d" || e2.x_2.t0(chartInterval, false, "D")) "d MMM yy"
            else if (chartInterval == "1s") "HH:mm:ss" else "d MMM HH:mm",
            Locale.getDefault()
        )
        val chartType = chartType(this.ctypeDelegate)
        val composerImpl = composer as L.q_2
        // Heikin Ashi candles are rebuilt only when the data or the chart type changes. Otherwise
        // the kept list is reused.
        composerImpl.X(1308001895)
        val changed = composerImpl.g(marketData) or composerImpl.g(chartType)
        var nextSlot = composerImpl.M()
        if (changed || nextSlot === L.l_2.b) {
            nextSlot = if (chartType(this.ctypeDelegate) == "Heikin Ashi") heikin(marketData.candles) else marketData.candles
            composerImpl.h0(nextSlot)
        }
        val list = nextSlot as List<Candle>
        composerImpl.q(false)
        val chartInstruments = chartInstruments(this.instsDelegate)
        composerImpl.X(1308005628)
        val changed2 = composerImpl.g(marketData) or composerImpl.g(chartInstruments)
        var nextSlot2 = composerImpl.M()
        if (changed2 || nextSlot2 === L.l_2.b) {
            // Overlay indicators drawn on top of the candles
            val arrayList = ArrayList<Inst>()
            for (inst in chartInstruments(this.instsDelegate)) {
                // Instruments that match the "srv:" test are skipped here. Their output comes from
                // chartSrv further down.
                if (!e2.x_2.B0(inst.type, false, "srv:")) {
                    val spec = Indicators.spec(inst.type)
                    if (spec != null && spec.overlay) {
                        arrayList.add(inst)
                    }
                }
            }
            val arrayList2 = ArrayList<Line>()
            var i2 = 0
            for (inst2 in arrayList) {
                // i2++ is evaluated before overlay runs, so an overlay that throws still uses up a
                // palette color. Colors wrap, so with 4 colors the fifth overlay reuses the first.
                // A failure contributes no lines and does not stop the loop.
                val lines = runCatching {
                    val indicators = Indicators
                    indicators.overlay(inst2, marketData.candles, indicators.PALETTE[i2++ % indicators.PALETTE.size])
                }.getOrDefault(emptyList())
                arrayList2.addAll(lines)
            }
            composerImpl.h0(arrayList2)
            nextSlot2 = arrayList2
        }
        val list4 = nextSlot2 as List<Line>
        composerImpl.q(false)
        val chartInstruments2 = chartInstruments(this.instsDelegate)
        val chartDataB = chartDataB(this.dataBDelegate)
        val chartSpreadWith = chartSpreadWith(this.spreadWithDelegate)
        composerImpl.X(1308015070)
        val changed3 = composerImpl.g(marketData) or composerImpl.g(chartInstruments2) or composerImpl.g(chartDataB) or composerImpl.g(chartSpreadWith)
        var nextSlot3 = composerImpl.M()
        if (changed3 || nextSlot3 === L.l_2.b) {
            // Indicators drawn in their own pane below the chart
            val arrayList3 = ArrayList<Inst>()
            for (inst2 in chartInstruments(this.instsDelegate)) {
                if (!e2.x_2.B0(inst2.type, false, "srv:")) {
                    val spec2 = Indicators.spec(inst2.type)
                    if (spec2 != null && !spec2.overlay) {
                        arrayList3.add(inst2)
                    }
                }
            }
            val arrayList4 = ArrayList<Pane>()
            for (inst3 in arrayList3) {
                // An indicator whose pane fails to build is dropped rather than failing the panel.
                val pane = runCatching { Indicators.pane(inst3, marketData.candles) }.getOrNull()
                if (pane != null) {
                    arrayList4.add(pane)
                }
            }
            val panes = arrayList4.toMutableList()
            nextSlot3 = panes
            val chartDataB2 = chartDataB(this.dataBDelegate)
            val chartSpreadWith2 = chartSpreadWith(this.spreadWithDelegate)
            // Spread panes need both the second data set and the spread target. They go after the
            // indicator panes.
            if (chartDataB2 != null && chartSpreadWith2 != null) {
                panes.addAll(Indicators.spreadPanes(marketData.candles, chartDataB2.candles, Markets.label(chartMarket(this.marketDelegate), chartSpreadWith2)))
            }
            composerImpl.h0(nextSlot3)
        }
        val list7 = nextSlot3 as List<Pane>
        composerImpl.q(false)
        val arrayList5 = ArrayList<SrvResult>()
        // Server results are read by the instrument's position in chartInstruments, so the two
        // must stay aligned.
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
        val modifierCompanion = X.q_2.Companion
        val boxModifier = l2_2.g(androidx.compose.foundation.layout.a_2.m(modifierCompanion, 0.0f, H1.q_2.e(), 0.0f, 0.0f, 13))
        val marketsStore = this.store
        val keySuffix = this.sfx
        val selState = this.selDelegate
        val ctypeState = this.ctypeDelegate
        val visState = this.visDelegate
        val shiftState = this.shiftDelegate
        // Box hosting the candle chart
        val measurePolicy = s.q_2.e(X.b_2.b, false)
        val hash = composerImpl.P
        val localMap: y0_2 = composerImpl.n()
        val materialized = X.a_2.d(composerImpl, boxModifier)
        val factory = v0.j_2.b
        composerImpl.b0()
        if (composerImpl.O) {
            composerImpl.m(factory)
        } else {
            composerImpl.k0()
        }
        L.d_2.W(composerImpl, v0.j_2.f, measurePolicy)
        L.d_2.W(composerImpl, v0.j_2.e, localMap)
        val setHash = v0.j_2.g
        if (composerImpl.O || composerImpl.M() != hash) {
            kotlin.jvm.internal.q_2.i(hash, composerImpl, hash, setHash)
        }
        L.d_2.W(composerImpl, v0.j_2.d, materialized)
        // Server overlay lines come before the locally computed ones in this list.
        val chartLines = arrayList6 + list4
        val selectedIndex = chartSelected(selState)
        val selectedType = chartType(ctypeState)
        composerImpl.X(-865993889)
        // Created once and never rebuilt, since it captures only the selection state.
        var onSelectSlot = composerImpl.M()
        if (onSelectSlot === L.l_2.b) {
            onSelectSlot = { index: Int? -> setSelectedIndex(selState, index) }
            composerImpl.h0(onSelectSlot)
        }
        val onSelect = onSelectSlot as (Int?) -> Unit
        composerImpl.q(false)
        composerImpl.X(-865993433)
        // Rebuilt when the store or the key suffix changes, because the zoom handler writes under
        // that key.
        val zoomChanged = composerImpl.i(marketsStore) or composerImpl.g(keySuffix)
        var onZoomSlot = composerImpl.M()
        if (zoomChanged || onZoomSlot === L.l_2.b) {
            onZoomSlot = { factor: Float -> zoomChart(marketsStore, keySuffix, visState, factor) }
            composerImpl.h0(onZoomSlot)
        }
        val onZoom = onZoomSlot as (Float) -> Unit
        composerImpl.q(false)
        composerImpl.X(-865992729)
        // Rebuilt when the candle count changes, because the pan handler clamps against the
        // captured n.
        val sizeChanged = composerImpl.e(n)
        var onPanSlot = composerImpl.M()
        if (sizeChanged || onPanSlot === L.l_2.b) {
            onPanSlot = { delta: Int -> panChart(n, delta, visState, shiftState) }
            composerImpl.h0(onPanSlot)
        }
        val onPan = onPanSlot as (Int) -> Unit
        composerImpl.q(false)
        composerImpl.X(-865991979)
        val resetChanged = composerImpl.i(marketsStore) or composerImpl.g(keySuffix)
        var onResetSlot = composerImpl.M()
        if (resetChanged || onResetSlot === L.l_2.b) {
            onResetSlot = { resetChartView(marketsStore, keySuffix, visState, shiftState) }
            composerImpl.h0(onResetSlot)
        }
        val onReset = onResetSlot as () -> Unit
        composerImpl.q(false)
        CandleChart(list, chartLines, selectedIndex, selectedType, start, end, onSelect, onZoom, onPan, onReset,
            if (wide) 420 else 300, composerImpl, 1572864, 0, 0)
        composerImpl.q(true)
        val dateText = format.format(Date(candle.t))
        val color = w3.a().i
        val typography: M3 = w3.a().y
        val tabular = Kit.tabular
        val style = typography.i.d(tabular)
        H.f2_2.b(dateText, androidx.compose.foundation.layout.a_2.m(modifierCompanion, 0.0f, H1.q_2.c(), 0.0f, 0.0f, 13), color, 0L, null, null,
            null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composerImpl, 0, 0, 65528)
        H1.Z1_2.B(
            listOfNotNull(
                "O" to price(candle.o),
                "H" to price(candle.h),
                "L" to price(candle.l),
                "C" to price(candle.c),
                if (candle.v > 0.0) "V" to vol(candle.v) else null
            ),
            androidx.compose.foundation.layout.a_2.m(modifierCompanion, 0.0f, 0.0f, 0.0f, H1.q_2.e(), 7), 5, 384, composerImpl, 0
        )
        H1.Z1_2.l(null,
            T.h_2.c(-705630150, ChartPanelControls(visible, n, this.store, this.sfx, this.visDelegate, this.shiftDelegate), composerImpl),
            composerImpl, 48, 1)
        composerImpl.X(1308090945)
        if (n > 0) {
            composerImpl.X(1308091156)
            var dayFormatSlot = composerImpl.M()
            if (dayFormatSlot === L.l_2.b) {
                dayFormatSlot = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
                composerImpl.h0(dayFormatSlot)
            }
            val dayFormat: DateFormat = dayFormatSlot as SimpleDateFormat
            composerImpl.q(false)
            // The note appears only when the history looks cut short. That is either at the
            // 19995-candle mark, or when more than 5 fewer candles arrived than wanted from
            // Binance or Binance Perp, with non-default history and an interval other than "1s".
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
            // An empty reason means nothing is shown, not even the loaded date range.
            if (reason.length > 0) {
                val from = dayFormat.format(Date(marketData.candles.first().t))
                val to = dayFormat.format(Date(marketData.candles.last().t))
                l2_2.c("Loaded $n candles: $from to $to$reason", null, 0L, composerImpl, 0, 6)
            }
        }
        composerImpl.q(false)
        composerImpl.X(1308108909)
        if (!list4.isEmpty() || !arrayList6.isEmpty()) {
            H1.Z1_2.l(androidx.compose.foundation.layout.a_2.m(modifierCompanion, 0.0f, H1.q_2.e(), 0.0f, 0.0f, 13),
                T.h_2.c(410683020, ChartPanelLegend(list4, arrayList6, selected), composerImpl), composerImpl, 48, 0)
        }
        composerImpl.q(false)
        composerImpl.X(1308118697)
        // Server panes are drawn above locally computed panes.
        for (pane in arrayList7 + list7) {
            IndicatorPane(pane, start, end, selected, composerImpl, Pane.`$stable`)
        }
        composerImpl.q(false)
        composerImpl.X(1308120858)
        if (!marketData.extra.isBlank()) {
            val liveTick = chartLive(this.liveDelegate)
            // When the live tick has a mark price, the mark, index and funding rows below are
            // shown instead of this text.
            if (liveTick?.mark == null) {
                l2_2.c(marketData.extra,
                    androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.a, 0.0f, 0.0f, 13), 0L,
                    composerImpl, 0, 4)
            }
        }
        composerImpl.q(false)
        val tick = chartLive(this.liveDelegate)
        composerImpl.X(1308125175)
        if (tick != null) {
            val quotes = if (tick.bid != null && tick.ask != null) {
                // Spread is ask minus bid, shown only when both quotes are present.
                listOf("Bid" to price(tick.bid), "Ask" to price(tick.ask), "Spread" to price(tick.ask - tick.bid))
            } else {
                null
            }
            val perp = if (tick.mark != null && tick.index != null) {
                val mark = "Mark" to price(tick.mark)
                val index = "Index" to price(tick.index)
                // If funding is missing, it shows as +0.0000%.
                val funding = tick.funding ?: 0.0
                // Funding is shown as a signed percent with four decimals, so 0.0001 becomes
                // "+0.0100%".
                listOf(mark, index, "Funding" to "%+.4f%%".format(funding * 100))
            } else {
                null
            }
            val rows = listOfNotNull(quotes, perp).flatten()
            composerImpl.X(1308138646)
            if (!rows.isEmpty()) {
                H1.Z1_2.B(rows,
                    H1.Z1_2.o0(androidx.compose.foundation.layout.a_2.m(X.q_2.Companion, 0.0f, H1.q_2.e(), 0.0f, 0.0f, 13)),
                    3, 384, composerImpl, 0)
            }
            composerImpl.q(false)
        }
        composerImpl.q(false)
        if (chartMarket(this.marketDelegate) == "Binance Perp") {
            FundingCompare(chartSymbol(this.symbolDelegate), composerImpl, 0)
        }
    }
}
