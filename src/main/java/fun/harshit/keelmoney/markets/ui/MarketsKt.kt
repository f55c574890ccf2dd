/*
 * Builds the markets screen. MarketsPanel lays out one to four ChartPanel instances. Each panel
 * restores its market, interval, symbol, style, zoom and indicator list from the key-value store,
 * using keys that end in the panel's suffix. Each panel then loads candles and keeps them current,
 * by streaming on the Binance markets and by polling elsewhere. CandleChart draws the window
 * [startIndex, endIndex) of a candle list and reports taps, pinches, drags and wheel steps through
 * callbacks, while zoom and pan are helpers that clamp a visible bar count and an offset held in
 * MutableState. The rest are sheets, order-flow views and formatting helpers, which share state
 * with ChartPanel through the MutableState holders passed to them.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.AppTheme.Chip
import app.ui.AppTheme.ConfirmationDialog as MessageDialog
import app.ui.AppTheme.ScreenSizeSection as ModalSheet
import app.ui.AppTheme.ThemedContainer
import app.ui.AppTheme.clampProgress
import app.ui.AppTheme.current as appTheme
import app.ui.ComposeHelpers
import app.ui.ComposeHelpers.rememberTransientState as rememberMessageBannerState
import app.ui.ComposeHelpers.renderSlidingItem as RenderSlidingItem
import app.ui.MessageBannerState
import app.ui.SmallLabel
import app.ui.Spacing
import app.ui.SpacingScale
import app.ui.TextLabel
import app.ui.swapContent as Loadable
import app.ui.windowSize
import app.ui.windowSize as screenSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Depth
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.Line
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Pane
import `fun`.harshit.keelmoney.markets.data.PlotRange
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvInd
import `fun`.harshit.keelmoney.markets.data.SrvResult
import `fun`.harshit.keelmoney.markets.data.Trade
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Width of the right-hand price-axis gutter. The tap handler, the drag handler and the Canvas each
 * subtract it, so all three compute the same slot width for a candle.
 */
private const val RIGHT_PAD_DP = 56
/**
 * CandleChart compares kind against the literals "Line", "Area", "OHLC" and "Hollow", so renaming
 * an entry changes how it draws. "Candles", "Heikin Ashi" and any unknown value all fall through
 * to the filled-body branch. ChartPanel accepts a saved "mk_ctype" only when it appears in this
 * list.
 */
internal val CHART_TYPES = listOf("Candles", "Hollow", "Heikin Ashi", "OHLC", "Line", "Area")

/**
 * Draws candles[startIndex until endIndex] as bars or a line, with a volume band at the bottom, a
 * right price axis, indicator overlays, a last-close marker and a crosshair. It needs 0 <=
 * startIndex < endIndex <= candles.size: an empty window leaves visible empty, and maxOf on an
 * empty list throws. Zooming, scrolling and selection only go out through the callbacks, and the
 * caller passes a new window back in.
 */
@Composable
fun CandleChart(
    candles: List<Candle>,
    lines: List<Line>,
    highlightIndex: Int?,
    kind: String,
    startIndex: Int,
    endIndex: Int,
    onSelect: (Int?) -> Unit,
    onZoom: (Float) -> Unit,
    onScroll: (Int) -> Unit,
    onReset: () -> Unit,
    height: Dp = 300.dp,
) {
    val crosshair = AppTheme.current().muted
    val accent = AppTheme.current().accent
    val bull = AppTheme.current().positive
    val bear = AppTheme.current().error
    val gridColor = AppTheme.current().muted
    val measurer = rememberTextMeasurer()
    val labelStyle = appTheme().typography.label.copy(color = appTheme().muted)
    // Clamped to at least one so the gesture handlers, which divide by currentCount, never divide
    // by zero.
    var count = endIndex - startIndex
    if (count < 1) {
        count = 1
    }
    // The pointerInput(Unit) blocks start once and are never restarted. They read these holders so
    // they see the latest window and callbacks rather than those captured in the first
    // composition.
    val currentCount by rememberUpdatedState(count)
    val currentStart by rememberUpdatedState(startIndex)
    val currentOnZoom by rememberUpdatedState(onZoom)
    val currentOnScroll by rememberUpdatedState(onScroll)
    val currentOnSelect by rememberUpdatedState(onSelect)
    val currentOnReset by rememberUpdatedState(onReset)
    // The wheel handler is attached only when candles exist outside the window. With every candle
    // visible there is nothing to scroll to.
    val canScroll = count < candles.size
    // Drag distance not yet turned into whole candle steps.
    var dragAccum by remember { mutableFloatStateOf(0f) }
    // Starts at 1f until onSizeChanged reports the real pixel width. The drag callback divides by
    // this width.
    var chartWidth by remember { mutableFloatStateOf(1f) }
    val density = LocalDensity.current.density
    val modifier = Modifier
        .fillMaxWidth()
        .height(height)
        .onSizeChanged { chartWidth = it.width.toFloat() }
        .pointerInput(Unit) {
            // The slot index is the tap x divided by the slot width, truncated. It is capped at
            // count - 1, so a tap in the axis gutter selects the last visible candle. Example: a
            // 1056px canvas at density 1 leaves 1000px; with 100 candles each slot is 10px. x =
            // 345 selects start + 34, and x = 1030 gives 103, which is capped to start + 99.
            detectTapGestures { offset ->
                val slot = (size.width.toFloat() - RIGHT_PAD_DP.dp.toPx()) / currentCount
                currentOnSelect(currentStart + (offset.x / slot).toInt().coerceAtMost(currentCount - 1))
            }
        }
        .dsPinchPan(
            { factor -> currentOnZoom(factor) },
            { dx ->
                dragAccum += dx
                // Drag pixels build up until they cover whole slots. The whole steps go to
                // onScroll and the fraction stays in dragAccum. Example: with 10px slots, drags of
                // 4, 4 and 4 give 12, which sends one step and keeps 2. The toInt() truncates
                // toward zero, so drags in either direction behave alike.
                val slotPx = (chartWidth - RIGHT_PAD_DP * density) / currentCount
                val steps = (dragAccum / slotPx).toInt()
                if (steps != 0) {
                    currentOnScroll(steps)
                    dragAccum -= steps * slotPx
                }
            },
            { currentOnReset() },
        )
        .then(
            if (canScroll) {
                // Loops over every pointer event for as long as the modifier stays attached and
                // reacts only to Scroll events. The wheel delta is rounded per event with no
                // carry-over, so a delta of 0.4 is dropped, unlike drag remainders.
                Modifier.pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            if (event.type == PointerEventType.Scroll) {
                                val dy = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                                val steps = dy.roundToInt()
                                if (steps != 0) {
                                    currentOnScroll(steps)
                                }
                            }
                        }
                    }
                }
            } else {
                Modifier
            }
        )
    Canvas(modifier) {
        // Vertical layout from the top: a 6dp pad, the price area (chartH), a 4dp gap, then a
        // volume band of 16% of the height. Example: h = 300 at density 1 gives volumeH 48 and
        // chartH 300 - 48 - 6 - 4 = 242.
        val gutterEnd = RIGHT_PAD_DP.dp.toPx()
        val plotW = this.size.width - gutterEnd
        val h = this.size.height
        val volumeH = h * 0.16f
        val padTop = 6.dp.toPx()
        val axisGap = 4.dp.toPx()
        val chartH = h - volumeH - padTop - axisGap

        // Line and Area scale to closes only; the bar styles scale to highs and lows. A flat
        // window, where hi equals lo, uses a range of 1.0 so priceToY never divides by zero.
        val visible = (startIndex until endIndex).map { candles[it] }
        val lineOnly = kind == "Line" || kind == "Area"
        val hi = if (lineOnly) visible.maxOf { it.c } else visible.maxOf { it.h }
        val lo = if (lineOnly) visible.minOf { it.c } else visible.minOf { it.l }
        val range = (hi - lo).takeIf { it > 0.0 } ?: 1.0
        // Each source candle owns one slot of plot width. A candle's x is the centre of its slot.
        val slot = plotW / (endIndex - startIndex)
        // Merge source candles so that each drawn candle gets at least 3px of plot width.
        val candlesPerBar = ((endIndex - startIndex).toFloat() / (plotW / 3.0f)).toInt().coerceAtLeast(1)
        // A merged bar spans candlesPerBar slots. Example: 1200 candles over 900px gives 900/3 =
        // 300 bars, so candlesPerBar = 4. Each slot is 0.75px, so bodyW = 3px.
        val bodyW = slot * candlesPerBar

        // Maps hi to padTop and lo to padTop + chartH. Prices outside [lo, hi] land outside the
        // price area.
        fun priceToY(p: Double): Float =
            padTop + ((hi - p) / range * chartH).toFloat()

        // Centre x of slot i, counted from startIndex.
        fun xOf(i: Int): Float = (i - startIndex) * slot + slot / 2f

        // Right-side price axis + faint horizontal gridlines (drawn in screen space).
        repeat(5) { n ->
            val p = hi - range * n / 4
            // Five evenly spaced levels, with n = 0..4 running from hi down to lo. The label's top
            // edge sits padTop above its line.
            val y = priceToY(p)
            drawLine(gridColor.copy(alpha = 0.07f), Offset(0f, y), Offset(plotW, y), strokeWidth = 1f)
            drawText(
                measurer,
                price(p),
                topLeft = Offset(plotW + axisGap, y - padTop),
                style = labelStyle,
            )
        }

        // Null when every visible volume is zero or negative. Both volume blocks then draw
        // nothing, which avoids dividing by zero.
        val maxVol = visible.maxOf { it.v }.takeIf { it > 0.0 }

        if (lineOnly) {
            // Line / Area: a stroke through closes (plus a gradient fill for Area).
            val path = Path()
            (startIndex until endIndex step candlesPerBar).forEach { i ->
                val x = xOf(i)
                // Line mode samples every candlesPerBar-th close instead of merging. The first
                // sampled index is always startIndex, so the path always begins with moveTo.
                val y = priceToY(candles[i].c)
                if (i == startIndex) path.moveTo(x, y) else path.lineTo(x, y)
            }
            if (kind == "Area") {
                val fill = Path().apply {
                    addPath(path)
                    // The fill runs down to the bottom of the price area at the last candle's x,
                    // back across to the first candle's x, and closes. The gradient then fades
                    // from 35% accent to transparent.
                    lineTo(xOf(endIndex - 1), padTop + chartH)
                    lineTo(xOf(startIndex), padTop + chartH)
                    close()
                }
                drawPath(
                    fill,
                    brush = Brush.verticalGradient(
                        listOf(accent.copy(alpha = 0.35f), Color.Transparent),
                        startY = padTop,
                        endY = padTop + chartH,
                    ),
                )
            }
            drawPath(path, color = accent, style = Stroke(width = 2.dp.toPx()))

            maxVol?.let { maxVol ->
                (startIndex until endIndex step candlesPerBar).forEach { i ->
                    val c = candles[i]
                    // Each sampled candle's own volume is scaled against the visible maximum.
                    // Candles skipped by the step add nothing.
                    val v = (c.v / maxVol * volumeH).toFloat()
                    val color = if (c.c >= c.o) bull.copy(alpha = 0.30f) else bear.copy(alpha = 0.30f)
                    drawRect(
                        color = color,
                        topLeft = Offset(xOf(i) - bodyW * 0.35f, h - v),
                        size = Size(bodyW * 0.7f, v),
                    )
                }
            }
        } else {
            // Candle, Hollow and OHLC draw one merged candle for every `candlesPerBar` source candles,
            // so wide zoom acts like a longer interval instead of dropping data.
            (startIndex until endIndex step candlesPerBar).forEach { bucketStart ->
                val bucketEnd = (bucketStart + candlesPerBar).coerceAtMost(endIndex)
                // A merged bar takes the first candle's time and open, the last candle's close,
                // the extreme high and low, and the summed volume. bucketEnd is clamped to
                // endIndex, so the final bucket can be shorter. Example: with step 4 over 0..10,
                // the buckets are 0-4, 4-8 and 8-10.
                val c = if (candlesPerBar == 1) {
                    candles[bucketStart]
                } else {
                    var hi = candles[bucketStart].h
                    var lo = candles[bucketStart].l
                    var volume = 0.0
                    var i = bucketStart
                    while (i < bucketEnd) {
                        hi = maxOf(hi, candles[i].h)
                        lo = minOf(lo, candles[i].l)
                        volume += candles[i].v
                        i++
                    }
                    Candle(
                        candles[bucketStart].t,
                        candles[bucketStart].o,
                        hi,
                        lo,
                        candles[bucketEnd - 1].c,
                        volume,
                    )
                }
            // Centre the merged candle within the slots it covers.
            val x = (bodyW - slot) / 2 + xOf(bucketStart)
            val up = c.c >= c.o
            val color = if (up) bull else bear
            val yHigh = priceToY(c.h)
            val yLow = priceToY(c.l)
            val yOpen = priceToY(c.o)
            val yClose = priceToY(c.c)

            // OHLC draws the high-low stem, an open tick to the left and a close tick to the
            // right. Other kinds draw a stem and a body.
            when (kind) {
                "OHLC" -> {
                    drawLine(color, Offset(x, yHigh), Offset(x, yLow), strokeWidth = 1.4f)
                    drawLine(color, Offset(x - bodyW * 0.4f, yOpen), Offset(x, yOpen), strokeWidth = 1.4f)
                    drawLine(color, Offset(x, yClose), Offset(x + bodyW * 0.4f, yClose), strokeWidth = 1.4f)
                }
                else -> {
                    drawLine(color, Offset(x, yHigh), Offset(x, yLow), strokeWidth = 1.2f)
                    val bodyTop = minOf(yOpen, yClose)
                    // Bodies are at least 1.5px tall, so a candle whose open equals its close
                    // still shows.
                    val bodyHeight = maxOf(kotlin.math.abs(yOpen - yClose), 1.5f)
                    // Hollow outlines only rising bars. Falling bars stay filled, as in Candles.
                    if (kind == "Hollow" && up) {
                        drawRect(
                            color = color,
                            topLeft = Offset(x - bodyW * 0.35f, bodyTop),
                            size = Size(bodyW * 0.7f, bodyHeight),
                            style = Stroke(width = 1.3f),
                        )
                    } else {
                        drawRect(
                            color = color,
                            topLeft = Offset(x - bodyW * 0.35f, bodyTop),
                            size = Size(bodyW * 0.7f, bodyHeight),
                        )
                    }
                }
            }

            // Bar height is the bucket's per-candle average volume scaled against the largest
            // single visible volume.
            maxVol?.let { mv ->
                val vh = (c.v / (bucketEnd - bucketStart) / mv * volumeH).toFloat()
                drawRect(
                    color = color.copy(alpha = 0.35f),
                    topLeft = Offset(x - bodyW * 0.35f, h - vh),
                    size = Size(bodyW * 0.7f, vh),
                )
            }
            }
        }

        // Indicator overlays; a missing or NaN value breaks the line.
        clipRect(left = 0f, top = padTop, right = plotW, bottom = padTop + chartH) {
            // Overlay values are read by absolute candle index, sampled at the same step as the
            // bars. The clip keeps values beyond [lo, hi] out of the axis gutter and the volume
            // band.
            lines.forEach { line ->
                val p = Path()
                var penDown = false
                for (idx in startIndex until endIndex step candlesPerBar) {
                    val v = line.v.getOrNull(idx) ?: Double.NaN
                    if (v.isNaN()) {
                        penDown = false
                    } else if (!penDown) {
                        p.moveTo(xOf(idx), priceToY(v))
                        penDown = true
                    } else {
                        p.lineTo(xOf(idx), priceToY(v))
                    }
                }
                // Stroke width is the line's width in dp scaled by 0.7.
                drawPath(p, Color(line.color), style = Stroke(line.width.dp.toPx() * 0.7f))
            }
        }

        // Dashed reference line and label at the latest close, when the newest candle is visible.
        if (endIndex == candles.size) {
            val last = candles.last().c
            val yLast = priceToY(last)
            // The marker is skipped when the latest close maps outside the price area.
            if (yLast in padTop..(padTop + chartH)) {
                drawLine(
                    gridColor.copy(alpha = 0.5f),
                    Offset(0f, yLast),
                    Offset(plotW, yLast),
                    strokeWidth = 1f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 8f)),
                )
                drawText(
                    measurer,
                    price(last),
                    topLeft = Offset(plotW + axisGap, yLast - padTop),
                    style = labelStyle.copy(color = gridColor),
                )
            }
        }

        // Crosshair at the highlighted candle
        highlightIndex?.let { idx ->
            if (idx in startIndex until endIndex) {
                val x = xOf(idx)
                // The crosshair is vertical only and runs to the bottom of the canvas, through the
                // volume band.
                drawLine(crosshair.copy(alpha = 0.45f), Offset(x, padTop), Offset(x, h), strokeWidth = 1f)
            }
        }
    }
}

/**
 * One chart card. p is the panel number: pfx is empty for panel 0 and "_p" otherwise, and the
 * panel's settings keys carry it. The custom-symbol list "mk_custom_<market>" has no suffix, so
 * all panels share it. The holders whose names end in S are passed to the loaders, collector and
 * child composables, which write results back into them. All initial values are read once through
 * remember without keys.
 */
@Composable
private fun ChartPanel(p: Int, header: @Composable () -> Unit) {
    val store = MarketsEnv.store
    val pfx = if (p == 0) "" else "_$p"
    // Panels after the first default to the market at (p + 3) modulo the list size. With five
    // markets, panel 1 gets index 4 and panel 2 gets index 0.
    val marketS = remember { mutableStateOf(store.kvGet("mk_market$pfx")?.takeIf { it in Markets.MARKETS } ?: if (p == 0) "Binance" else Markets.MARKETS[(p + 3) % Markets.MARKETS.size]) }
    var market by marketS
    // The default interval is the market's second one, or its only one when the list has a single
    // entry.
    val intervalS = remember { mutableStateOf(store.kvGet("mk_int_$market$pfx")?.takeIf { it in Markets.intervals(market) } ?: Markets.intervals(market)[minOf(1, Markets.intervals(market).lastIndex)]) }
    var interval by intervalS
    // The !! throws when the market has no PRESETS entry.
    val symbolS = remember { mutableStateOf(store.kvGet("mk_sym_${market}$pfx") ?: Markets.PRESETS[market]!!.first()) }
    var symbol by symbolS
    var custom by remember { mutableStateOf(emptyList<String>()) }
    val dataS = remember { mutableStateOf<MarketData?>(null) }
    var data by dataS
    val dataBS = remember { mutableStateOf<MarketData?>(null) }
    var dataB by dataBS
    val errorS = remember { mutableStateOf<String?>(null) }
    var error by errorS
    val selS = remember { mutableStateOf<Int?>(null) }
    var sel by selS
    // Starts as "" rather than null. A real key always contains "|", so the first run always sees
    // a new key and clears the selection and shift.
    val loadedKeyS = remember { mutableStateOf<String?>("") }
    var loadedKey by loadedKeyS
    // Panel 0 starts with the encoded default list shown here. Other panels start with an empty
    // list.
    val instsS = remember { mutableStateOf(Inst.decodeAll(store.kvGet("mk_insts$pfx") ?: if (p == 0) "ema/21;rsi/14" else "")) }
    var insts by instsS
    var showSettings by remember { mutableStateOf(false) }
    var showIndicators by remember { mutableStateOf(false) }
    var showAlerts by remember { mutableStateOf(false) }
    // Second instrument drawn against the main one; null = none.
    val spreadWithS = remember { mutableStateOf<String?>(null) }
    var spreadWith by spreadWithS
    val liveS = remember { mutableStateOf<Markets.LiveTick?>(null) }
    var live by liveS
    val ctypeS = remember { mutableStateOf(store.kvGet("mk_ctype$pfx")?.takeIf { it in CHART_TYPES } ?: "Candles") }
    // Not clamped here. The zoom helper clamps the count to 15..25000 when it changes it.
    val visibleS = remember { mutableIntStateOf(store.kvGet("mk_vis$pfx")?.toIntOrNull() ?: 90) }
    val shiftS = remember { mutableIntStateOf(0) }
    var shift by shiftS
    val historyS = remember { mutableStateOf(store.kvGet("mk_hist$pfx") ?: "default") }
    var history by historyS
    var showLoad by remember { mutableStateOf(false) }
    // Number of candles to fetch. "default" means 500 and "max" means 20000. Any other text is
    // parsed as a range, and an unparseable value falls back to 86,400,000 ms, one day, converted
    // through candlesFor for the interval.
    val wantN = when (history) { "default" -> 500; "max" -> 20000; else -> Markets.candlesFor(PlotRange.parse(history) ?: 86_400_000L, interval) }
    // The order flow under the chart: "off", "book" or "trades".
    val flowS = remember { mutableStateOf(store.kvGet("mk_flow$pfx") ?: "off") }
    var flow by flowS
    var studiesTick by remember { mutableIntStateOf(0) }

    // Comma-separated custom symbols for the market, with blank entries dropped.
    LaunchedEffect(market) {
        custom = (store.kvGet("mk_custom_$market") ?: "").split(',').filter { it.isNotBlank() }
    }

    // Reload whenever the market/symbol/interval/range identity changes, or on a refresh tick.
    val bus by RefreshBus.tick.collectAsState()
    LaunchedWhileStarted(market, symbol, interval, spreadWith, wantN, studiesTick, bus) {
        // spreadWith and studiesTick are not part of this key. Changing them restarts the run but
        // keeps the current data, selection and shift.
        val key = "$market|$symbol|$interval|$wantN"
        if (loadedKey != key) {
            data = null
            sel = null
            shift = 0
        }
        // The spread series is cleared on every run and loaded again below.
        dataB = null
        // Refresh of the chart already loaded for this key: fetch only the newest candles and splice them in.
        if (bus > 0 && loadedKey == key && data != null) {
            runCatching {
                data = Markets.mergeTail(data, Markets.load(market, symbol, interval))
                error = null
            }
        }
        // On the Binance markets the live tick is reset, the history is merged or loaded, and then
        // the run stays in collect on the relay stream.
        if (market == "Binance" || market == "Binance Perp") {
            live = null
            if (loadedKey == key && data != null) {
                runCatching {
                    data = Markets.mergeTail(data, Markets.load(market, symbol, interval))
                    error = null
                }
            } else {
                // The full load runs in a child coroutine so the stream below starts at once. data
                // may still be null when messages arrive; the collector drops candles until then.
                launch { ChartPanelLoader(wantN, key, dataS, marketS, symbolS, intervalS, errorS, loadedKeyS) }
            }
            spreadWith?.let { other ->
                runCatching { dataB = Markets.load(market, other, interval, wantN) }
            }
            // The second loader is started unless the market is Binance Perp at the 1s interval.
            if (market != "Binance Perp" || interval != "1s") {
                launch { ChartPanelLoader(dataS, marketS, symbolS, intervalS, spreadWithS, dataBS).run() }
            }
            // Realtime stream: candle/trade feed plus book ticker, and mark price on perpetuals.
            val s = symbol.lowercase()
            val isSec = interval == "1s"
            // At 1s the feed is the aggregate-trade stream; other intervals use the kline stream
            // for that interval. isSec tells the collector which one it receives. The Ref holders
            // are created new for each run, so the collector's state starts fresh.
            val feeds = listOf(if (isSec) MarketRelay.aggTrade(s) else MarketRelay.kline(s, interval), MarketRelay.bookTicker(s))
            val streams = (if (market == "Binance Perp") listOf(MarketRelay.markPrice(s)) else emptyList()) + feeds
            Markets.streamForever(market, streams).collect(
                ChartPanelCollector(isSec, Ref.ObjectRef(), Ref.LongRef(), Ref.ObjectRef(), Ref.LongRef(), dataS, errorS, liveS)
            )
        } else {
            // Polling markets: reload on every refresh period.
            while (true) {
                // A CancellationException is rethrown so a restart or leaving the screen ends the
                // loop instead of showing as an error.
                try {
                    val old = data
                    // A run for the key already loaded merges fresh tail candles into the existing
                    // data. A new key loads the full wantN history.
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
                    error = null
                    // On this path loadedKey is set only after a successful load. The next pass
                    // therefore merges instead of reloading everything.
                    loadedKey = key
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    error = e.message ?: "Couldn't load"
                }
                // The spread series is retried on every pass until a load succeeds. It is not
                // refreshed after that within the run.
                if (dataB == null) {
                    spreadWith?.let { other ->
                        runCatching { dataB = Markets.load(market, other, interval, wantN) }
                    }
                }
                val refreshMs = Markets.refreshMs(market, interval)
                // The wait is the market's refresh period for the interval, multiplied by
                // Power.mult().
                delay(Power.mult() * refreshMs)
            }
        }
    }

    val srvS = remember { mutableStateOf<Map<Int, SrvResult>>(emptyMap()) }
    var srv by srvS
    // Server-side indicators. A change to data or insts cancels the previous run, so the 1200 ms
    // delay lets rapid changes end before any server call. The catalog result is discarded and its
    // failure is ignored. Colours come from PALETTE starting at offset 4 and count only server
    // instances: the second one gets PALETTE[5 % size]. Results are keyed by the instance's
    // position in insts, and a failed compute leaves that position out.
    LaunchedEffect(data, insts) {
        val d = data ?: return@LaunchedEffect
        if (insts.none { it.type.startsWith("srv:") }) {
            srv = emptyMap()
            return@LaunchedEffect
        }
        delay(1200L)
        runCatching { ServerIndicators.catalog() }
        val out = HashMap<Int, SrvResult>()
        var c = 0
        insts.forEachIndexed { idx, inst ->
            if (inst.type.startsWith("srv:")) {
                val color = Indicators.PALETTE[(c++ + 4) % Indicators.PALETTE.size]
                runCatching { ServerIndicators.compute(inst, d.candles, color) }.getOrNull()?.let { out[idx] = it }
            }
        }
        srv = out
    }

    // Two-column layout from 568dp up.
    val wide = screenSize().widthDp >= 568
    var showPicker by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // Recomputed when the market changes or the picker opens or closes. Watchlist changes made
    // elsewhere appear the next time the picker opens.
    val watched = remember(market, showPicker) {
        MarketBoard.watchlist().filter { it.first == market }.map { it.second }
    }
    val merged = ChartPick.merge(watched, Markets.PRESETS[market]!!, custom)

    ComposeHelpers.StyledCard(Modifier.fillMaxWidth(), padding = 0.dp) {
        Column(Modifier.padding(SpacingScale.getSpacingC())) {
        header()
        // The panel's controls: each opens its sheet, dialog or row.
        ThemedContainer {
            Chip("${Markets.label(market, symbol)} · $market", false, { showPicker = true }, contentDescription = "Symbol $symbol")
            // Picking an interval changes the load key, so the loading run restarts with a full
            // load.
            Markets.intervals(market).forEach { iv ->
                Chip(iv, iv == interval, {
                    interval = iv
                    store.kvPut("mk_int_$market$pfx", iv)
                }, showCheck = false)
            }
        }
        ThemedContainer {
            Chip("Indicators", showIndicators, { showIndicators = true })
            Chip("Alerts", showAlerts, { showAlerts = true })
            Chip("How far back?", showLoad, { showLoad = true })
            Chip("Style", showSettings, { showSettings = !showSettings })
            // The order flow streams from the relay, so only the Binance markets offer it.
            if (market == "Binance" || market == "Binance Perp") {
                for ((tab, label) in listOf("book" to "Order book", "trades" to "Trades")) {
                    Chip(label, flow == tab, {
                        flow = if (flow == tab) "off" else tab
                        store.kvPut("mk_flow$pfx", flow)
                    })
                }
            }
            Chip("About", showAbout, { showAbout = true })
        }
        error?.let { Text(it) }
        // 0L means there is no saved-candle time to report.
        RelayLine(data?.offlineAt ?: 0L)
        val d = data
        // The chart needs at least one candle. Without candles the card shows the loading bar,
        // unless an error line is already shown.
        if (d != null && d.candles.isNotEmpty()) {
            ChartPanelLambda(wantN, visibleS, shiftS, selS, intervalS, ctypeS, instsS, dataBS, spreadWithS, marketS,
                srvS, store, pfx, wide, historyS, liveS, symbolS)(d)
        } else if (error == null) {
            LoadingBar()
        }
        if (showSettings) {
            ChartPanelContent(store, pfx, ctypeS, merged, spreadWithS, symbolS, marketS).Content()
        }
        // A saved flow tab is ignored on markets other than Binance and Binance Perp.
        if (flow != "off" && (market == "Binance" || market == "Binance Perp")) {
            ChartFlowPanel(marketS, symbolS, flowS).Content()
        }
        }
    }

    if (showAbout) {
        // The loaded data's note is preferred; the market's generic note is used otherwise.
        val note = data?.note ?: Markets.note(market)
        MessageDialog(
            "About this data", { showAbout = false }, "Done", { showAbout = false }, null,
            note + "\n\nTap a candle for its numbers. Data is for information, not advice."
        )
    }
    if (showPicker) {
        SymbolPickerSheet(
            market, merged, symbol,
            { m ->
                // Switches market; falls back to the second interval and the first preset symbol
                // when nothing valid is saved for it.
                market = m
                store.kvPut("mk_market$pfx", m)
                interval = store.kvGet("mk_int_$m$pfx")?.takeIf { it in Markets.intervals(m) } ?: Markets.intervals(m)[minOf(1, Markets.intervals(m).lastIndex)]
                symbol = store.kvGet("mk_sym_$m$pfx") ?: Markets.PRESETS[m]!!.first()
                // The spread partner belonged to the old market, so it is dropped. The sheet stays
                // open so a symbol can be picked next.
                spreadWith = null
                // The order flow exists only on the Binance markets.
                if (m != "Binance" && m != "Binance Perp") flow = "off"
            },
            { s ->
                symbol = s
                store.kvPut("mk_sym_$market$pfx", s)
                // A new main symbol clears any spread partner.
                spreadWith = null
                showPicker = false
            },
            { s ->
                // Appending and then calling distinct keeps the first occurrence; take(12) caps
                // the list.
                custom = (custom + s).distinct().take(12)
                store.kvPut("mk_custom_$market", custom.joinToString(","))
                symbol = s
                store.kvPut("mk_sym_$market$pfx", s)
                showPicker = false
            },
            { showPicker = false }
        )
    }
    if (showLoad) {
        // Remembered inside the dialog's branch, so the text starts fresh each time it opens. A
        // saved "default" or "max" shows as an empty field.
        val rangeTextS = remember { mutableStateOf(if (history in listOf("default", "max")) "" else history) }
        var rangeText by rangeTextS
        MessageDialog("How far back?", { showLoad = false }, "Load", {
            // A blank entry resets to "default". Any other text is saved only when it parses, and
            // the dialog stays open otherwise.
            val v = rangeText.trim().ifEmpty { "default" }
            if (v == "default" || v == "max" || PlotRange.parse(v) != null) {
                history = v
                store.kvPut("mk_hist$pfx", v)
                showLoad = false
            }
        }) {
            ChartPanelRangeField(rangeTextS)
        }
    }
    if (showAlerts) {
        // Without data the dialog gets an empty candle list and a last price of 0.0.
        MarketAlertsDialog(market, symbol, interval, data?.candles ?: emptyList(), data?.last ?: 0.0, { showAlerts = false })
    }
    if (showIndicators) {
        // Every change is saved at once in encoded form under the panel's "mk_insts" key.
        IndicatorManager(insts, { list ->
            insts = list
            store.kvPut("mk_insts$pfx", Inst.encodeAll(list))
        }, { showIndicators = false })
    }
}

/**
 * A sheet for listing, adding and editing indicator instances. modeS ("list", "add", "edit")
 * chooses phase 0, 1 or 2 of the sliding body, and the phase label shows on the title. The server
 * catalog loads lazily the first time the source becomes "server". A failure leaves srvList null,
 * so switching away and back retries. saveEdit, startEdit and removeInst work on the same holders
 * the body receives here.
 */
@Composable
private fun IndicatorManager(
    insts: List<Inst>, onChange: (List<Inst>) -> Unit, onClose: () -> Unit
) {
    val undo = rememberMessageBannerState()
    // Manages the current phase of the screen (e.g., "list", "add", "edit")
    val modeS = remember { mutableStateOf("list") }
    val mode by modeS
    // Track the index of the indicator the user is actively modifying
    val editIdx = remember { mutableIntStateOf(-1) }
    // Holds unsaved parameter values while inside the "edit" view
    val draft = remember { mutableStateOf<List<String>>(emptyList()) }
    // Search text for the picker
    val q = remember { mutableStateOf("") }
    // Source tab of the add picker: "built" or "server".
    val srcS = remember { mutableStateOf("built") }
    val src by srcS
    val srvListS = remember { mutableStateOf<List<SrvInd>?>(null) }
    var srvList by srvListS
    val srvErrS = remember { mutableStateOf<String?>(null) }
    var srvErr by srvErrS
    LaunchedEffect(src) {
        if (src == "server" && srvList == null) {
            try {
                srvList = ServerIndicators.catalog()
                srvErr = null
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                srvErr = e.message ?: "Couldn't reach the server"
            }
        }
    }

    ModalSheet(onClose) {
        val t = AppTheme.current().typography

        Text(
            text = when (mode) {
                "add" -> "Add an indicator"
                "edit" -> "Settings"
                else -> "Indicators (${insts.size})"
            },
            style = t.headline,
            modifier = Modifier.padding(bottom = SpacingScale.small())
        )

        RenderSlidingItem(
            when (mode) { "list" -> 0; "add" -> 1; else -> 2 }
        ) { phase ->
            IndicatorManagerBody(phase, insts, srvListS, srcS, q, srvErrS, onChange, editIdx, draft, modeS, undo, onClose)
        }
        undo.Banner()
    }
}

/**
 * Writes the draft back to the instance at editIdx and returns to the list. The parameter count
 * follows the spec's defaults, not the draft. Any entry that is missing, non-numeric, zero or
 * negative falls back to its default. Example: defaults [12, 26, 9] and draft ["10", "abc", "0"]
 * give [10, 26, 9]. An out-of-range index, or a type editInfo doesn't know, leaves the list
 * unchanged but still switches back to "list".
 */
internal fun saveEdit(
    insts: List<Inst>, onChange: (List<Inst>) -> Unit,
    editIdxS: MutableIntState, draftS: MutableState<List<String>>, modeS: MutableState<String>,
) {
    val editIdx = editIdxS.intValue
    val draft = draftS.value
    var mode by modeS
    val inst = insts.getOrNull(editIdx)
    val info = inst?.let { editInfo(it) }
    if (inst != null && info != null) {
        // Safely parse the string inputs back into real numbers. If parsing fails, fall back to defaults.
        val params = info.pDefaults.mapIndexed { i, d -> draft.getOrNull(i)?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: d }
        onChange(
            insts.mapIndexed { i, ins ->
                if (i == editIdx) Inst(ins.type, params) else ins
            }
        )
    }
    mode = "list"
}

/**
 * Opens the edit view for insts[i], filling the draft with the current parameters formatted by
 * fmtNum. i must be a valid index, because insts[i] throws otherwise.
 */
internal fun startEdit(
    editIdxS: MutableIntState, draftS: MutableState<List<String>>, modeS: MutableState<String>, i: Int, insts: List<Inst>,
) {
    var draft by draftS
    var mode by modeS
    editIdxS.intValue = i
    val msg = insts[i]
    draft = msg.params.map { fmtNum(it) }
    mode = "edit"
}

/** Removes the instance at position [i]; the undo puts back the list from before. */
internal fun removeInst(insts: List<Inst>, i: Int, onChange: (List<Inst>) -> Unit, undo: MessageBannerState) {
    // Removes by position, so duplicates of the same instance elsewhere stay.
    onChange(insts.filterIndexed { k, _ -> k != i })
    // The undo closure holds the list from before the removal. Undoing replaces the whole list
    // with that snapshot, including any changes made in between.
    undo.showMessage("Removed ${Indicators.label(insts[i])}") { onChange(insts) }
}

/**
 * Draws one indicator sub-pane under the chart for the window [start, end), with a header of
 * current values at idx. The vertical range covers all finite line and histogram values plus the
 * reference levels. A histogram forces zero into the range, and fixed pane.lo/pane.hi bounds
 * replace the data bounds and skip the 6% padding. Example: values from 20 to 80 with no fixed
 * bounds give a pad of 3.6 and a range of 16.4 to 83.6. A pane with nothing finite and no levels
 * draws nothing.
 */
@Composable
internal fun IndicatorPane(
    pane: Pane,
    start: Int,
    end: Int,
    idx: Int,
) {
    val measurer = rememberTextMeasurer()
    val labelStyle = AppTheme.current().typography.caption.copy(color = AppTheme.current().muted)
    // Number of bars shown, never less than one
    var span = end - start
    if (span < 1) {
        span = 1
    }

    ThemedContainer(modifier = Modifier.padding(top = SpacingScale.small())) {
        Text(pane.title, color = AppTheme.current().titleColor, style = AppTheme.current().typography.caption)
        pane.lines.forEach { line ->
            Text(
                "${line.name} ${price(lastOf(line, idx))}",
                color = Color(line.color),
                style = AppTheme.current().typography.caption.merge(Kit.tabular),
            )
        }
    }

    Canvas(modifier = Modifier.fillMaxWidth().height(86.dp)) {
        // The 56dp gutter is the same value as RIGHT_PAD_DP. Slots are w / span, centred as in
        // CandleChart.
        val w = size.width - 56.dp.toPx()
        val h = size.height
        val vals = ArrayList<Double>()
        for (i in start until end) {
            for (l in pane.lines) l.v.getOrNull(i)?.takeIf { it.isFinite() }?.let { vals.add(it) }
            pane.hist?.let { it.getOrNull(i)?.takeIf { v -> v.isFinite() }?.let { v -> vals.add(v) } }
        }
        for (lv in pane.levels) vals.add(lv)
        if (vals.isEmpty()) return@Canvas
        var lo = pane.lo ?: vals.min()
        var hi = pane.hi ?: vals.max()
        if (pane.hist != null) { lo = min(lo, 0.0); hi = max(hi, 0.0) }
        // A flat range is widened by 1 on each side so yOf never divides by zero.
        if (hi - lo < 1e-12) { hi += 1.0; lo -= 1.0 }
        val pad = (hi - lo) * 0.06
        if (pane.lo == null) lo -= pad
        if (pane.hi == null) hi += pad
        fun yOf(v: Double) = ((hi - v) / (hi - lo) * h).toFloat()
        val bw = w / span
        fun cx(i: Int) = (i - start) * bw + bw / 2f
        // reference levels
        for (lv in pane.levels) {
            drawLine(AppTheme.current().text.copy(alpha = 0.18f), Offset(0f, yOf(lv)), Offset(w, yOf(lv)),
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
                    // Panes titled "Volume (" use a single accent colour. Other histograms are
                    // coloured by sign.
                    pane.title.startsWith("Volume (") -> AppTheme.current().accent
                    v >= 0 -> AppTheme.current().positive.copy(alpha = 0.6f)
                    else -> AppTheme.current().error.copy(alpha = 0.6f)
                }
                // Bars are at least 1px tall, so values at zero still show.
                drawRect(col, Offset(cx(i) - bw * 0.35f, minOf(y, zero)),
                    Size(bw * 0.7f, maxOf(abs(y - zero), 1f)))
            }
        }
        for (l in pane.lines) {
            val path = Path(); var pen = false
            for (i in start until end) {
                val v = l.v.getOrNull(i) ?: Double.NaN
                // NaN and infinite values lift the pen and break the line.
                if (!v.isFinite()) { pen = false; continue }
                val p = Offset(cx(i), yOf(v))
                if (!pen) { path.moveTo(p.x, p.y); pen = true } else path.lineTo(p.x, p.y)
            }
            drawPath(path, Color(l.color), style = Stroke(l.width.dp.toPx() * 0.7f))
        }
        // right axis labels
        fun lab(s: String, y: Float) = drawText(measurer, s, Offset(w + 4.dp.toPx(), y), labelStyle)
        // The hi label sits at the top edge; the lo label sits 12dp above the bottom.
        lab(price(hi), 0f)
        lab(price(lo), h - 12.dp.toPx())
        // bottom border
        drawLine(AppTheme.current().text.copy(alpha = 0.1f), Offset(0f, h - 1f), Offset(w, h - 1f), strokeWidth = 1f)
    }
}

/** Adds the markets hub as one item of a lazy list. */
fun LazyListScope.marketsItems(sub: String? = null, onSub: ((String) -> Unit)? = null) {
    item { MarketsHub(sub, onSub) }
}

/**
 * Stacks the chart panels. The count survives configuration changes through rememberSaveable, and
 * a stored value is clamped to 1..4. Every panel gets the same header, the count picker. key(i)
 * ties each panel's remembered state to its index, so changing the count keeps the other panels'
 * state.
 */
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
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC())) {
        val panels = (0 until count).toList()
        if (wide && count > 1) {
            // Two panels per row on wide screens.
            for (row in panels.chunked(2)) {
                Row(horizontalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC())) {
                    for (i in row) {
                        key(i) {
                            Box(Modifier.weight(1f)) { ChartPanel(i, slots) }
                        }
                    }
                    // A single panel in a wide row keeps half width because of this weighted
                    // spacer.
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

/** How many chart panels to show, 1 to 4; the count is kept under "mk_count". */
@Composable
private fun PanelCountPicker(count: Int, store: MarketsStore, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SmallLabel("Charts", Modifier.padding(end = SpacingScale.small()))
        // The new count goes to the caller first and is then saved as text under "mk_count".
        SlotPills(count) {
            onChange(it)
            store.kvPut("mk_count", it.toString())
        }
    }
}

/** One pill per slot count of [ChartPick.SLOTS]; the pill of [count] is selected. */
@Composable
internal fun SlotPills(count: Int, onPick: (Int) -> Unit) {
    ThemedContainer {
        for ((value, label) in ChartPick.SLOTS) {
            // SLOTS values are strings. They are compared with count.toString() and parsed back
            // with toInt().
            Chip(label, value == count.toString(), { onPick(value.toInt()) }, showCheck = false, contentDescription = "$label charts")
        }
    }
}

/**
 * Symbol picker of a chart panel: market chips, a search over [symbols] (watched, presets and the
 * custom ones), and an entry to add a typed symbol as a custom one.
 */
@Composable
private fun SymbolPickerSheet(
    market: String,
    symbols: List<String>,
    current: String,
    onMarket: (String) -> Unit,
    onPick: (String) -> Unit,
    onAddCustom: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    ModalSheet(onDismiss) {
        Text("Pick a symbol", style = AppTheme.current().typography.headline)
        ThemedContainer {
            Markets.MARKETS.forEach { m -> Chip(m, m == market, { onMarket(m) }, showCheck = false) }
        }
        // Input is capped at 24 characters.
        ComposeHelpers.drawInputField(query, { query = it.take(24) }, Modifier.fillMaxWidth(), "Search or type a symbol")
        val shown = ChartPick.filter(symbols, query) { Markets.label(market, it) }
        // A typed symbol that is not listed yet can be added as a custom one.
        ChartPick.addCandidate(query, Markets.normalise(market, query), symbols)?.let { add ->
            ComposeHelpers.MenuEntry("Add $add", subtitle = "Keep it in this market's list", onClick = { onAddCustom(add) })
        }
        // The list is limited to 420dp tall and scrolls past that.
        Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            shown.forEach { s ->
                key(s) {
                    ComposeHelpers.MenuEntry(Markets.label(market, s), selected = s == current, onClick = { onPick(s) },
                        trailing = if (s == current) ({ SmallLabel("Showing") }) else null)
                }
            }
        }
    }
}

@Composable
internal fun OrderFlowPanel(market: String, symbol: String, tab: String) {
    val depthS = remember { mutableStateOf<Depth?>(null) }
    var depth by depthS
    val tradesS = remember { mutableStateOf<List<Trade>>(emptyList()) }
    var trades by tradesS
    var err by remember { mutableStateOf<String?>(null) }
    LaunchedWhileStarted(market, symbol, tab) {
        depth = null
        trades = emptyList()
        err = null
        val sym = symbol.lowercase(Locale.ROOT)
        if (tab == "book") {
            Markets.streamForever(market,
                listOf(MarketRelay.depth(sym, 20, if (market == "Binance Perp") 500 else null)))
                .collect(OrderFlowDepthCollector(depthS))
        } else {
            Markets.streamForever(market, listOf(sym + "@aggTrade"))
                .collect(OrderFlowTradeCollector(ArrayList(), Ref.LongRef(), tradesS))
        }
    }
    err?.let {
        TextLabel(it, Modifier.padding(top = Spacing.medium), AppTheme.current().error)
    }
    if (tab == "book") {
        // Depth stays null, and the loading bar shows, until the first book message arrives.
        Loadable(depth, Modifier.fillMaxWidth(), { LoadingBar() }, { book -> DepthLadder(book) })
    } else {
        // An empty list shows the placeholder until the first trade arrives.
        Loadable(trades.takeIf { it.isNotEmpty() }, Modifier.fillMaxWidth(), { LoadingBar() },
            { list -> TradeTape(list) })
    }
}

/** Placeholder bars while a chart or a stream has nothing to show yet. */
@Composable
internal fun LoadingBar() {
    ComposeHelpers.renderShimmerBarList(listOf(0.8f, 1.0f, 1.0f, 0.8f), Modifier.padding(top = SpacingScale.small()), barCount = 4)
}

// Order book: summary line, then bid and ask columns with cumulative depth bars
@Composable
private fun DepthLadder(depth: Depth) {
    // The 12 passed to take for both sides must stay in step with the "top 12 levels" wording in
    // the summary text below.
    val bids = depth.bids.take(12)
    val asks = depth.asks.take(12)
    // These sums cover only the levels kept by take(12). They feed only the bid/ask share,
    // so the summary text speaks of the top 12 levels.
    val bidVolume = bids.sumOf { it.second }
    val askVolume = asks.sumOf { it.second }
    // A missing level counts as price 0.0. With only asks present, the spread equals the ask
    // price and mid is half of it.
    val firstAskPrice = asks.firstOrNull()?.first ?: 0.0
    val firstBidPrice = bids.firstOrNull()?.first ?: 0.0
    val spread = firstAskPrice - firstBidPrice
    val mid = (firstAskPrice + firstBidPrice) / 2
    val totalVolume = askVolume + bidVolume
    val bidShare: Double = if (totalVolume > 0.0) bidVolume / totalVolume * 100 else 50.0
    val spreadText = price(spread)
    val spreadPercent = if (mid > 0.0) String.format(" (%.3f%%)", spread / mid * 100) else ""
    val bidShareText = String.format("%.0f", bidShare)
    val askShareText = String.format("%.0f", 100 - bidShare)
    TextLabel(
        "Spread $spreadText$spreadPercent   \u00b7   bids $bidShareText% / asks $askShareText% of the top 12 levels",
        Modifier.padding(top = SpacingScale.getSpacingC(), bottom = SpacingScale.getSpacingE()),
    )
    // Running totals, not single level sizes, set the bar widths, so each bar shows depth up
    // to and including its level. For bid sizes 2, 3, 5 the list is 2, 5, 10, and with a
    // maximum of 10 the bars are 0.2, 0.5 and 1.0 of the width.
    val bidCumulative = bids.runningFold(0.0) { acc, l -> acc + l.second }.drop(1)
    val askCumulative = asks.runningFold(0.0) { acc, l -> acc + l.second }.drop(1)
    // Both columns share one scale: the larger of the two final running totals. Bars on the
    // two sides can then be compared by length. An empty side contributes 1.0 instead.
    val maxCumulative = Math.max(bidCumulative.lastOrNull() ?: 1.0, askCumulative.lastOrNull() ?: 1.0)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC())) {
        // Side destructures into title, levels, running totals and colour, so both columns render
        // from the same code.
        for ((title, side, cumulative, color) in listOf(
            Side("Bids", bids, bidCumulative, AppTheme.current().positive),
            Side("Asks", asks, askCumulative, AppTheme.current().error),
        )) {
            Column(Modifier.weight(1f)) {
                Text(title, color = color, style = AppTheme.current().typography.caption)
                side.forEachIndexed { i, (levelPrice, levelSize) ->
                    Box(Modifier.fillMaxWidth().padding(vertical = SpacingScale.spacingExtraSmall)) {
                        // Depth bar, at least 2% wide: bids grow from the right, asks from the left.
                        Box(
                            Modifier.matchParentSize().wrapContentWidth(if (title == "Bids") Alignment.End else Alignment.Start)
                                .fillMaxWidth(clampProgress((cumulative[i] / maxCumulative).toFloat()).coerceAtLeast(0.02f))
                                .background(color.copy(alpha = 0.22f), RoundedCornerShape(2.dp))
                        )
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(price(levelPrice), Modifier.weight(1f), color = color, style = AppTheme.current().typography.caption.merge(Kit.tabular))
                            // Sizes below 1000 print with three decimals. Larger sizes go through
                            // vol, so 2500 prints as "2.5K".
                            Text(if (levelSize < 1000.0) String.format("%.3f", levelSize) else vol(levelSize),
                                color = AppTheme.current().muted, style = AppTheme.current().typography.caption.merge(Kit.tabular))
                        }
                    }
                }
            }
        }
    }
}

/**
 * One order-book column: its title, up to 12 (price, size) levels, running size totals and colour.
 */
private data class Side(val title: String, val levels: List<Pair<Double, Double>>, val cumulative: List<Double>, val color: Color)

// Recent trades: buy/sell summary line, then one row per trade
@Composable
private fun TradeTape(trades: List<Trade>) {
    val boughtQuantity = trades.filter { !it.sell }.sumOf { it.q }
    val soldQuantity = trades.filter { it.sell }.sumOf { it.q }
    // The count and both sums cover the whole list passed in. Only the rows drawn below go
    // through take(14), so the summary can count more trades than are shown.
    val tradeCount = trades.size
    val boughtText = String.format("%.3f", boughtQuantity)
    val soldText = String.format("%.3f", soldQuantity)
    val totalQuantity = soldQuantity + boughtQuantity
    TextLabel(
        "Last " + tradeCount + " trades: buyers took " + boughtText + ", sellers hit " + soldText + " (" + (if (totalQuantity > 0.0)
            String.format("%.0f", boughtQuantity / totalQuantity * 100) else "50") + "% buying)",
        Modifier.padding(top = SpacingScale.getSpacingC(), bottom = SpacingScale.getSpacingE()),
    )
    /**
     * Times use the device's default locale and time zone.
     */
    val timeFormat: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    val style = AppTheme.current().typography.caption.merge(Kit.tabular)
    for (trade in trades.take(14)) {
        Row(Modifier.fillMaxWidth().padding(vertical = SpacingScale.spacingExtraSmall), verticalAlignment = Alignment.CenterVertically) {
            Text(timeFormat.format(Date(trade.t)), Modifier.weight(1f), color = AppTheme.current().muted, style = style)
            // Sells use the ask-column colour and buys the bid-column colour, so trade rows
            // match the order book sides.
            Text(price(trade.p), Modifier.weight(1f), color = if (trade.sell) AppTheme.current().error else AppTheme.current().positive, style = style)
            Text(String.format("%.4f", trade.q), Modifier.weight(1f), color = AppTheme.current().muted, style = style)
        }
    }
}

/** Short status line saying where the candles currently come from: a failing relay, saved candles, or live ticks. */
@Composable
private fun RelayLine(savedAt: Long, modifier: Modifier = Modifier) {
    val status by MarketRelay.status.collectAsState()
    // Tick once a second so the "last tick Ns ago" count keeps moving.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedWhileStarted { while (true) { now = System.currentTimeMillis(); delay(1_000) } }
    // -1 means no tick has arrived yet. Otherwise this is whole seconds since the last tick, never
    // negative.
    val sinceTick = if (status.lastTickMs > 0) ((now - status.lastTickMs) / 1_000).coerceAtLeast(0) else -1L

    // The order of checks matters: a failing relay outranks the saved-candle note, which outranks
    // tick age. Nothing is shown when there is no tick and no saved time.
    when {
        status.failing -> {
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2.
            val retryIn = ((status.retryAtMs - now + 999) / 1_000)
            TextLabel(
                buildString {
                    append(MarketRelay.UNAVAILABLE)
                    if (retryIn > 0) append(" in ${retryIn}s")
                    if (sinceTick >= 0) append(". Last tick ${sinceTick}s ago")
                },
                modifier,
                AppTheme.current().tertiary)
        }
        savedAt > 0 -> TextLabel(
            "Showing saved candles from " + java.text.SimpleDateFormat("d MMM HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date(savedAt)) + " while history reloads",
            modifier, AppTheme.current().tertiary)
        // More than 15 seconds without a tick reads as stale.
        sinceTick >= 0 ->
            if (sinceTick > 15) TextLabel("No live tick for ${sinceTick}s", modifier, AppTheme.current().tertiary)
            else TextLabel("Live, last tick ${sinceTick}s ago", modifier)
        else -> {}
    }
}

/** Heikin-Ashi transform of a candle series. */
internal fun heikin(candles: List<Candle>): List<Candle> {
    val out = ArrayList<Candle>(candles.size)
    candles.forEachIndexed { i, k ->
        val haClose = (k.o + k.h + k.l + k.c) / 4
        // Each open reads the previous Heikin-Ashi candle in out, so the candles must be built in
        // order.
        val haOpen = if (i == 0) (k.o + k.c) / 2 else (out[i - 1].o + out[i - 1].c) / 2
        val haHigh = maxOf(k.h, maxOf(haOpen, haClose))
        val haLow = minOf(k.l, minOf(haOpen, haClose))
        out.add(Candle(t = k.t, o = haOpen, h = haHigh, l = haLow, c = haClose, v = k.v, tb = k.tb))
    }
    return out
}

/**
 * A missing index gives NaN, which price shows as "-".
 */
internal fun lastOf(line: Line, i: Int) = line.v.getOrNull(i) ?: Double.NaN

/** Title, description, parameter names and defaults for editing an indicator instance. */
internal fun editInfo(inst: Inst): EditInfo? { with(inst) {
    // A server type missing from the catalog can still be edited. It gets generic names, and its
    // current parameters serve as the defaults. An unknown built-in type returns null, and
    // saveEdit then leaves the list as it was.
    if (type.startsWith("srv:")) {
        val s = ServerIndicators.find(type)
            ?: return EditInfo(type.removePrefix("srv:"), "", params.mapIndexed { i, _ -> "Setting ${i + 1}" }, params)
        return EditInfo(s.title, s.description, s.params.map { it.name }, s.params.map { it.default })
    }
    val s = Indicators.spec(type) ?: return null
    return EditInfo(s.name, s.about, s.pNames, s.pDefaults)
}
}

/**
 * One decimal with a B, M or K suffix from 1e3 up, and no decimals below that. Example: 1,234,567
 * prints as "1.2M". Formatting follows the default locale.
 */
internal fun vol(v: Double): String = when {
    v >= 1e9 -> "%.1fB".format(v / 1e9)
    v >= 1e6 -> "%.1fM".format(v / 1e6)
    v >= 1e3 -> "%.1fK".format(v / 1e3)
    else -> "%.0f".format(v)
}

/**
 * The decimals shrink as magnitude grows, judged by absolute value so negatives match positives.
 * Example: 12345.67 prints as "12,345.7", 3.14159 as "3.14" and 0.000123 as "0.00012".
 */
internal fun price(p: Double): String = when {
    p.isNaN() -> "-"
    kotlin.math.abs(p) >= 1000 -> "%,.1f".format(p)
    kotlin.math.abs(p) >= 1 -> "%.2f".format(p)
    else -> "%.5f".format(p)
}

// Scales the visible bar count, clamps it and saves it.
internal fun zoom(store: MarketsStore, sfx: String, visState: MutableState<Int>, factor: Float) {
    // Example: 90 × 1.5 gives 135, while 20 × 0.5 gives 10, which is clamped to 15.
    visState.value = Math.round(visState.value * factor).coerceIn(15, 25000)
    store.kvPut("mk_vis$sfx", visState.value.toString())
}

// Keeps the offset between zero and the number of bars left outside the visible window.
internal fun pan(shiftState: MutableState<Int>, visState: MutableState<Int>, delta: Int, maxCount: Int) {
    // The visible count is clamped to at least 15 and at most maxCount, so fewer than 15 bars
    // still count as 15. Example: maxCount 500 and 90 visible allow offsets up to 410, so 400 + 20
    // stops at 410. maxCount 10 gives 0, which pins the offset at zero.
    val maxOffset: Int = Math.max(0, maxCount - visState.value.coerceIn(15, Math.max(15, maxCount)))
    shiftState.value = (shiftState.value + delta).coerceIn(0, maxOffset)
}
