/*
 * Draws an interactive candlestick chart as four stacked Canvas panels (price, RSI, MACD and time
 * axis). All four share one visible window `win` and an optional crosshair index `cross`. The
 * caller owns both values and changes them only through onWinChange and onCross. Double tap,
 * horizontal drag, long-press drag, pinch and the accessibility actions each turn input into a new
 * window through ChartMath.zoom or ChartMath.pan. Every panel reserves the same right gutter and
 * positions candles with ChartMath.xOf, and the DrawScope helpers at the end are shared between
 * panels.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.ui.ChartDims
import app.ui.PanelDimens as PanelDims
import app.ui.AppTheme.colors as palette

/**
 * Candlestick chart: a price panel (bands, EMAs, S/R levels, signal markers,
 * last price and crosshair), an RSI panel, a MACD panel and a time axis.
 * The visible window is exposed to accessibility as zoom / pan actions.
 */
@Composable
fun InsightsChart(
    data: ChartData,
    label: String,
    win: Win,
    onWinChange: (Win) -> Unit,
    cross: Int?,
    onCross: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    layers: ChartLayers = ChartLayers(),
    priceHeight: Dp = 240.dp,
) {
    // The candle count is the key for every pointerInput block, so the gesture coroutines restart
    // only when the number of candles changes, not when the window or crosshair moves.
    val total = data.candles.size
    val tm = rememberTextMeasurer()
    val type = palette.typography
    val ink = palette.text
    // Right-hand space reserved for the y-axis labels.
    val gutter = 46.dp
    // Because the gesture blocks are not restarted on every recomposition, they read these holders
    // to get the current window and callbacks rather than the values captured when the coroutine
    // started.
    val winNow by rememberUpdatedState(win)
    val onWinNow by rememberUpdatedState(onWinChange)
    val onCrossNow by rememberUpdatedState(onCross)

    // Markers depend only on the data, so they are rebuilt only when it changes. The summary also
    // depends on the window and label because it becomes the spoken content description.
    val markers = remember(data) { ChartMath.markers(data) }
    val summary = remember(data, win, label) { ChartMath.summary(data, win, label) }

    Column(
        modifier.fillMaxWidth().semantics {
            contentDescription = summary
            customActions = listOf(
                CustomAccessibilityAction("Zoom in") {
                    // Zoom in and Zoom out use reciprocal factors (1.5 and 1/1.5), so one action
                    // reverses the other by the same ratio.
                    onWinNow(ChartMath.zoom(total, winNow, 1.5f))
                    true
                },
                CustomAccessibilityAction("Zoom out") {
                    onWinNow(ChartMath.zoom(total, winNow, 1f / 1.5f))
                    true
                },
                CustomAccessibilityAction("Earlier") {
                    // Each pan step is a third of the visible span. For example, with 90 candles
                    // visible the window moves 30 candles earlier.
                    onWinNow(ChartMath.pan(total, winNow, -winNow.visible / 3f))
                    true
                },
                CustomAccessibilityAction("Later") {
                    onWinNow(ChartMath.pan(total, winNow, winNow.visible / 3f))
                    true
                },
            )
        }
    ) {
        // The width starts at 1px, so before the first layout plotW (1 minus the gutter) is
        // negative and every gesture below does nothing.
        var widthPx by remember { mutableFloatStateOf(1f) }
        Column(
            Modifier.fillMaxWidth()
                .onSizeChanged { widthPx = it.width.toFloat() }
                .pointerInput(total) {
                    // Double tap zooms in around the tap; a single tap clears the crosshair.
                    detectTapGestures(
                        onDoubleTap = {
                            val plotW = widthPx - gutter.toPx()
                            if (total > 0 && plotW > 0f) {
                                // The anchor is the tap's fraction across the plot. A tap at x=300
                                // on a 600px plot gives 0.5, and a tap in the gutter clamps to 1.
                                onWinNow(ChartMath.zoom(total, winNow, 1.5f, (it.x / plotW).coerceIn(0f, 1f)))
                            }
                        },
                        onTap = { onCrossNow(null) },
                    )
                }
                .pointerInput(total) {
                    // Horizontal drag pans the window.
                    detectHorizontalDragGestures { change, dragAmount ->
                        val plotW = widthPx - gutter.toPx()
                        if (total > 0 && plotW > 0f) {
                            // The change is consumed only when a pan is actually applied.
                            change.consume()
                            // Pixels are converted to candles. Dragging right by 60px on a 600px
                            // plot with 90 candles visible gives -9, so the window moves 9 candles
                            // earlier and the content follows the finger.
                            onWinNow(ChartMath.pan(total, winNow, -dragAmount / plotW * winNow.visible))
                        }
                    }
                }
                .pointerInput(total) {
                    // Long press, then drag, moves the crosshair; releasing clears it.
                    fun indexAt(x: Float): Int? {
                        val plotW = widthPx - gutter.toPx()
                        // A point in the gutter returns null, which clears the crosshair instead
                        // of selecting a candle.
                        if (plotW <= 0f || x > plotW) return null
                        // The x position maps linearly onto the window. With first=100 and 80
                        // visible, x=150 on a 600px plot gives 100 + 20 = 120.
                        return winNow.first + (x / plotW * winNow.visible).toInt()
                    }
                    // Drag start sets the crosshair, each drag move updates it, and both end and
                    // cancel clear it.
                    detectDragGesturesAfterLongPress(
                        onDragStart = { onCrossNow(indexAt(it.x)) },
                        onDragEnd = { onCrossNow(null) },
                        onDragCancel = { onCrossNow(null) },
                        onDrag = { change, _ ->
                            change.consume()
                            onCrossNow(indexAt(change.position.x))
                        },
                    )
                }
                .pointerInput(total) {
                    // Two-finger pinch zooms around the gesture's centroid.
                    awaitEachGesture {
                        // requireUnconsumed = false lets this loop start even if another detector
                        // has already consumed the first down.
                        awaitFirstDown(requireUnconsumed = false)
                        do {
                            val event = awaitPointerEvent()
                            // Only events with more than one pointer are treated as a pinch, so
                            // single-finger input is left to the other detectors.
                            if (event.changes.size > 1) {
                                // calculateZoom gives the ratio since the previous event, so the
                                // window is zoomed step by step, once per pointer event.
                                val zoom = event.calculateZoom()
                                val plotW = widthPx - gutter.toPx()
                                if (zoom != 1f && total > 0 && plotW > 0f) {
                                    val anchor = (event.calculateCentroid().x / plotW).coerceIn(0f, 1f)
                                    onWinNow(ChartMath.zoom(total, winNow, zoom, anchor))
                                    // Changes are consumed only when a zoom was applied in this
                                    // event.
                                    event.changes.forEach { it.consume() }
                                }
                            }
                        } while (event.changes.any { it.pressed })
                    }
                }
        ) {
            val tick = type.micro
            Canvas(Modifier.fillMaxWidth().height(priceHeight)) {
                // Each Canvas converts the gutter to pixels with its own density, so the panels
                // share the same plot width.
                drawPrice(tm, tick, ink, data, win, markers, layers, cross, gutter.toPx())
            }
            Canvas(
                Modifier.fillMaxWidth()
                    .padding(top = ChartDims.panelGap)
                    .height(ChartDims.rsiHeight + PanelDims.title)
            ) {
                drawRsi(tm, tick, ink, data, win, cross, gutter.toPx())
            }
            Canvas(
                Modifier.fillMaxWidth()
                    .padding(top = ChartDims.panelGap)
                    .height(ChartDims.rowHeight + PanelDims.title)
            ) {
                drawMacd(tm, tick, ink, data, win, cross, gutter.toPx())
            }
            Canvas(
                Modifier.fillMaxWidth()
                    .padding(top = ChartDims.axisGap)
                    .height(ChartDims.rowHeight)
            ) {
                drawTimeAxis(tm, tick, ink, data, win, gutter.toPx())
            }
        }
    }
}

/**
 * Draws a dashed line with 6dp dashes separated by 4dp gaps.
 */
private fun DrawScope.dashed(color: Color, from: Offset, to: Offset, width: Float) {
    drawLine(
        color,
        from,
        to,
        width,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
    )
}

/**
 * Draws a filled triangle with its point at tip and its base len away, 1.6 × len wide. Because y
 * grows downward, up=true puts the base below the tip, so the arrow points up.
 */
private fun DrawScope.drawArrow(tip: Offset, len: Float, up: Boolean, color: Color) {
    val path = Path()
    if (up) {
        path.moveTo(tip.x, tip.y)
        path.lineTo(tip.x - 0.8f * len, tip.y + len)
        path.lineTo(tip.x + 0.8f * len, tip.y + len)
    } else {
        path.moveTo(tip.x, tip.y)
        path.lineTo(tip.x - 0.8f * len, tip.y - len)
        path.lineTo(tip.x + 0.8f * len, tip.y - len)
    }
    path.close()
    drawPath(path, color)
}

private fun DrawScope.drawMacd(
    tm: TextMeasurer,
    tick: TextStyle,
    ink: Color,
    c: ChartData,
    w: Win,
    cross: Int?,
    gutter: Float,
) {
    val plotW = size.width - gutter
    val h = size.height
    val macd = c.indicators.macd
    // When there is no MACD data, the panel shows only its frame and a "not available" title.
    if (macd == null) {
        panelFrame(tm, tick, ink, "MACD (not available)", plotW)
        return
    }
    // Symmetric amplitude around zero across all three series in the window.
    var amp = 0.0
    // amp is the largest absolute value in the window across the MACD, signal and histogram
    // series. Null entries and indexes past a series' end are skipped.
    for (i in w.first.coerceAtLeast(0) until w.end) {
        for (series in listOf(macd.macd, macd.signal, macd.hist)) {
            val v = series.getOrNull(i)
            if (v != null) amp = max(amp, abs(v))
        }
    }
    // An empty or all-zero window falls back to 1 to avoid dividing by zero in y().
    if (amp <= 0.0) amp = 1.0
    // The mapping puts +amp at the top, 0 at mid-height and -amp at the bottom. With amp=4 and
    // h=80, v=2 maps to (1 − 0.5) × 40 = 20. The result is clamped into the panel.
    fun y(v: Double): Float = ((1 - v / amp) * (h / 2f)).toFloat().coerceIn(0f, h)

    drawLine(ink.copy(alpha = 0.2f), Offset(0f, y(0.0)), Offset(plotW, y(0.0)), 1.dp.toPx())
    // Each bar is 60% of one candle's slot, kept between 1dp and 10dp.
    val barW = (plotW / w.visible * 0.6f).coerceIn(1.dp.toPx(), 10.dp.toPx())
    for (i in w.first.coerceAtLeast(0) until min(w.end, macd.hist.size)) {
        val v = macd.hist[i] ?: continue
        val x = ChartMath.xOf(i, w, plotW)
        drawRect(
            (if (v >= 0.0) palette.positive else palette.negative).copy(alpha = 0.55f),
            Offset(x - barW / 2, min(y(v), y(0.0))),
            Size(barW, abs(y(v) - y(0.0)).coerceAtLeast(1f)),
        )
    }
    polyline(macd.macd, w, plotW, seriesColor(0), 1.4.dp.toPx(), ::y)
    polyline(macd.signal, w, plotW, seriesColor(1), 1.4.dp.toPx(), ::y)

    // The readout uses the crosshair index, or the last index in the window. The max(0, …) keeps
    // the range valid when hist is empty; getOrNull then gives null and the suffix is empty.
    val hist = macd.hist.getOrNull((cross ?: (w.end - 1)).coerceIn(0, max(0, macd.hist.size - 1)))
    val suffix = hist?.let { "  hist " + Fmt.plain(it, 2) } ?: ""
    panelFrame(tm, tick, ink, "MACD$suffix", plotW)
    if (cross != null && cross in w.first until w.end) {
        val x = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.35f), Offset(x, 0f), Offset(x, h), 1.dp.toPx())
    }
}

private fun DrawScope.drawPrice(
    tm: TextMeasurer,
    tick: TextStyle,
    ink: Color,
    c: ChartData,
    w: Win,
    markers: List<Marker>,
    layers: ChartLayers,
    cross: Int?,
    gutter: Float,
) {
    // An empty chart or window draws nothing in this panel.
    if (c.candles.isEmpty() || w.visible <= 0) return
    val plotW = size.width - gutter
    val h = size.height
    // Whether bands are shown is passed to ChartMath.range, so the vertical range r can depend on
    // that layer.
    val r = ChartMath.range(c, w, layers.bands)
    fun y(v: Double): Float = ChartMath.yOf(v, r, h)

    // Horizontal grid with price labels in the right gutter.
    val muted = palette.muted
    for (v in ChartMath.ticks(r.lo, r.hi, 5)) {
        val ty = y(v)
        // Ticks that map outside the panel are skipped.
        if (ty < 0f || ty > h) continue
        drawLine(ink.copy(alpha = 0.08f), Offset(0f, ty), Offset(plotW, ty), 1.dp.toPx())
        val t = tm.measure(Fmt.price(v), tick.copy(color = muted), maxLines = 1)
        val th = t.size.height.toFloat()
        // The label is centred on its grid line and clamped so it stays inside the panel
        // vertically.
        drawText(t, topLeft = Offset(4.dp.toPx() + plotW, (ty - th / 2f).coerceIn(0f, h - th)))
    }

    // Bollinger bands: filled area between upper and lower, then both edges.
    val ind = c.indicators
    if (layers.bands && ind.bbUpper.isNotEmpty() && ind.bbLower.isNotEmpty()) {
        val band = Path()
        val lower = ArrayList<Offset>()
        // The upper edge is traced left to right, and the lower points are stored and added in
        // reverse to close the polygon. An index where either band is null is skipped, so the fill
        // bridges gaps that polyline leaves open.
        var started = false
        val end = min(w.end, min(ind.bbUpper.size, ind.bbLower.size))
        for (i in w.first.coerceAtLeast(0) until end) {
            val u = ind.bbUpper[i]
            val l = ind.bbLower[i]
            if (u != null && l != null) {
                val x = ChartMath.xOf(i, w, plotW)
                if (!started) {
                    band.moveTo(x, y(u))
                    started = true
                } else {
                    band.lineTo(x, y(u))
                }
                lower.add(Offset(x, y(l)))
            }
        }
        // The area is filled only if at least one index had both bands.
        if (started) {
            for (p in lower.asReversed()) band.lineTo(p.x, p.y)
            band.close()
            drawPath(band, palette.info.copy(alpha = 0.08f))
        }
        polyline(ind.bbUpper, w, plotW, palette.info.copy(alpha = 0.45f), 1.dp.toPx(), ::y)
        polyline(ind.bbLower, w, plotW, palette.info.copy(alpha = 0.45f), 1.dp.toPx(), ::y)
    }

    // Candles.
    val bodyW = (plotW / w.visible * 0.62f).coerceIn(1.5.dp.toPx(), 14.dp.toPx())
    for (i in w.first.coerceAtLeast(0) until min(w.end, c.candles.size)) {
        val k = c.candles[i]
        val x = ChartMath.xOf(i, w, plotW)
        // A candle whose close equals its open gets the up colour.
        val col = if (k.c >= k.o) palette.candleUp else palette.candleDown
        drawLine(col, Offset(x, y(k.h)), Offset(x, y(k.l)), 1.dp.toPx())
        val top = y(max(k.o, k.c))
        val bottom = y(min(k.o, k.c))
        // Bodies are at least 1dp tall, so a candle with equal open and close is still visible.
        drawRect(col, Offset(x - bodyW / 2, top), Size(bodyW, (bottom - top).coerceAtLeast(1.dp.toPx())))
    }

    val emaW = 1.4.dp.toPx()
    // The EMAs are drawn from longest to shortest period, so the 20-period line ends up on top.
    if (layers.ema200) polyline(ind.ema200, w, plotW, seriesColor(2), emaW, ::y)
    if (layers.ema50) polyline(ind.ema50, w, plotW, seriesColor(1), emaW, ::y)
    if (layers.ema20) polyline(ind.ema20, w, plotW, seriesColor(0), emaW, ::y)

    // Support / resistance levels, strongest first.
    val levels = ChartMath.visibleLevels(c.levels, r).sortedByDescending { it.strength ?: 0.0 }
    for (level in levels) {
        dashed(
            (if (level.isSupport) palette.positive else palette.negative).copy(alpha = 0.75f),
            Offset(0f, y(level.price)),
            Offset(plotW, y(level.price)),
            1.dp.toPx(),
        )
    }
    val levelBoxes = levels.map { level ->
        val sz = tm.measure(levelTag(level), tick, maxLines = 1).size
        val tw = sz.width.toFloat()
        val th = sz.height.toFloat()
        // The tag box is right-aligned 8dp inside the plot edge and sits just above its line. The
        // width includes 6dp of padding.
        LabelBox(plotW - tw - 8.dp.toPx(), y(level.price) - th - 1.dp.toPx(), 6.dp.toPx() + tw, th)
    }
    // place returns one entry per input box, and an entry is null when that box was not placed.
    // Only non-null entries are drawn.
    val placedLevels = ChartMath.place(levelBoxes, LabelBox(0f, 0f, plotW, h))
    levels.forEachIndexed { i, level ->
        val box = placedLevels[i]
        if (box != null) {
            val col = if (level.isSupport) palette.positive else palette.negative
            val corner = 3.dp.toPx()
            drawRoundRect(
                palette.surface.copy(alpha = 0.78f),
                Offset(box.x, box.y),
                Size(box.w, box.h),
                CornerRadius(corner, corner),
            )
            label(tm, levelTag(level), tick, col, Offset(3.dp.toPx() + box.x, box.y))
        }
    }

    // Signal markers in the window, newest first; only the newest six get a tag.
    val recent = markers.filter { it.index >= w.first && it.index < w.end }.asReversed()
    val tagged = recent.take(6)
    val arrow = 5.dp.toPx()
    for (m in recent) {
        val x = ChartMath.xOf(m.index, w, plotW)
        val my = y(m.price)
        // dir −1 draws a down arrow 3dp above the price, dir 1 an up arrow 3dp below it, and any
        // other value a neutral dot on the price.
        when (m.dir) {
            -1 -> drawArrow(Offset(x, my - 3.dp.toPx()), arrow, false, palette.negative)
            1 -> drawArrow(Offset(x, 3.dp.toPx() + my), arrow, true, palette.positive)
            else -> drawCircle(palette.neutral, 3.dp.toPx(), Offset(x, my))
        }
    }
    val signalBoxes = tagged.map { m ->
        val t = tm.measure(signalTag(m), tick, maxLines = 1)
        val x = ChartMath.xOf(m.index, w, plotW)
        val tw = t.size.width.toFloat()
        val left = (x - tw / 2f).coerceIn(0f, plotW - tw)
        val my = y(m.price)
        // Tags for up and neutral markers go below the arrow's base, and tags for down markers go
        // above it, each 1dp clear.
        val top = if (m.dir >= 0) {
            1.dp.toPx() + (3.dp.toPx() + my + arrow)
        } else {
            my - 3.dp.toPx() - arrow - t.size.height - 1.dp.toPx()
        }
        LabelBox(left, top, tw, t.size.height.toFloat())
    }
    // Place signal tags around the already placed level tags, then drop those.
    val keptLevels = levelBoxes.mapIndexedNotNull { i, _ -> placedLevels[i] }
    // Signal boxes come first and the kept level boxes are appended after them.
    val placedAll = ChartMath.place(signalBoxes + keptLevels, LabelBox(0f, 0f, plotW, h), 2)
    // Dropping one trailing entry per kept level leaves only the signal results, indexed like
    // tagged. This relies on place returning entries in input order.
    val placedSignals = placedAll.dropLast(placedLevels.count { it != null })
    tagged.forEachIndexed { i, m ->
        val box = placedSignals.getOrNull(i)
        if (box != null) {
            val corner = 3.dp.toPx()
            drawRoundRect(
                palette.surface.copy(alpha = 0.78f),
                Offset(box.x - 2.dp.toPx(), box.y),
                Size(4.dp.toPx() + box.w, box.h),
                CornerRadius(corner, corner),
            )
            label(
                tm,
                signalTag(m),
                tick,
                if (m.dir > 0) palette.positive else if (m.dir < 0) palette.negative else palette.neutral,
                Offset(box.x, box.y),
            )
        }
    }

    // Last visible close: guide line and a tag in the gutter.
    val last = c.candles.getOrNull(min(w.end, c.candles.size) - 1)
    if (last != null) {
        val col = if (last.c >= last.o) palette.candleUp else palette.candleDown
        val ly = y(last.c)
        drawLine(col.copy(alpha = 0.5f), Offset(0f, ly), Offset(plotW, ly), 0.5.dp.toPx())
        val t = tm.measure(Fmt.price(last.c), tick.copy(color = palette.surface), maxLines = 1)
        val th = t.size.height.toFloat()
        // The gutter tag is centred on the close line and clamped inside the panel.
        val top = (ly - th / 2f).coerceIn(0f, h - th)
        val corner = 3.dp.toPx()
        drawRoundRect(
            col,
            Offset(1.dp.toPx() + plotW, top),
            Size(6.dp.toPx() + t.size.width, th),
            CornerRadius(corner, corner),
        )
        drawText(t, topLeft = Offset(4.dp.toPx() + plotW, top))
    }

    // The crosshair draws a vertical line at the candle and a horizontal line at that candle's
    // close, but only when the index lies inside the window.
    if (cross != null && cross in w.first until w.end) {
        val x = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.45f), Offset(x, 0f), Offset(x, h), 1.dp.toPx())
        val k = c.candles.getOrNull(cross)
        if (k != null) {
            drawLine(ink.copy(alpha = 0.3f), Offset(0f, y(k.c)), Offset(plotW, y(k.c)), 1.dp.toPx())
        }
    }
}

private fun DrawScope.drawRsi(
    tm: TextMeasurer,
    tick: TextStyle,
    ink: Color,
    c: ChartData,
    w: Win,
    cross: Int?,
    gutter: Float,
) {
    val plotW = size.width - gutter
    val h = size.height
    // RSI 0–100 maps linearly from the bottom to the top. With h=60, the value 70 sits at y=18.
    fun y(v: Double): Float = ((1 - v / 100.0) * h).toFloat()

    // Shaded overbought (>70) and oversold (<30) zones.
    drawRect(palette.caution.copy(alpha = 0.07f), Offset(0f, 0f), Size(plotW, y(70.0)))
    // The oversold zone runs from the 30 line down to the bottom edge.
    drawRect(palette.caution.copy(alpha = 0.07f), Offset(0f, y(30.0)), Size(plotW, h - y(30.0)))
    dashed(ink.copy(alpha = 0.25f), Offset(0f, y(70.0)), Offset(plotW, y(70.0)), 1.dp.toPx())
    dashed(ink.copy(alpha = 0.25f), Offset(0f, y(30.0)), Offset(plotW, y(30.0)), 1.dp.toPx())
    for (v in listOf(70.0, 30.0)) {
        // Each threshold label is lifted 6dp so it sits roughly centred on its dashed line.
        label(tm, v.toInt().toString(), tick, palette.muted, Offset(4.dp.toPx() + plotW, y(v) - 6.dp.toPx()))
    }
    polyline(c.indicators.rsi14, w, plotW, seriesColor(3), 1.5.dp.toPx(), ::y)

    val rsi = c.indicators.rsi14
    // The readout uses the same index rule as the MACD panel: the crosshair, or else the last
    // index in the window, clamped into the series.
    val now = rsi.getOrNull((cross ?: (w.end - 1)).coerceIn(0, max(0, rsi.size - 1)))
    val suffix = now?.let { "  " + Fmt.plain(it, 1) } ?: ""
    panelFrame(tm, tick, ink, "RSI 14$suffix", plotW)
    if (cross != null && cross in w.first until w.end) {
        val x = ChartMath.xOf(cross, w, plotW)
        drawLine(ink.copy(alpha = 0.35f), Offset(x, 0f), Offset(x, h), 1.dp.toPx())
    }
}

private fun DrawScope.drawTimeAxis(
    tm: TextMeasurer,
    tick: TextStyle,
    ink: Color,
    c: ChartData,
    w: Win,
    gutter: Float,
) {
    if (c.candles.isEmpty() || w.visible <= 0) return
    val plotW = size.width - gutter
    // Up to four labels across the window; a label overlapping the previous one is skipped.
    var lastRight = -1f
    listOf(0f, 0.33f, 0.66f, 1f).forEachIndexed { i, f ->
        val idx = (w.first + (f * (w.visible - 1)).toInt()).coerceIn(0, c.candles.size - 1)
        val t = tm.measure(
            ChartMath.timeLabel(c.candles[idx].t, c.interval),
            tick.copy(color = palette.muted),
            maxLines = 1,
        )
        val x = ChartMath.xOf(idx, w, plotW)
        val tw = t.size.width.toFloat()
        // Labels are centred on their candle but kept within the plot width.
        val left = (x - tw / 2f).coerceIn(0f, plotW - tw)
        // The first label is always drawn. Each later one needs a 6dp gap after the right edge of
        // the last drawn label.
        if (left > 6.dp.toPx() + lastRight || i == 0) {
            drawText(t, topLeft = Offset(left, 0f))
            lastRight = left + tw
        }
    }
}

/**
 * Draws one line of clipped text with its top-left corner at `at` and returns its measured size.
 */
private fun DrawScope.label(
    tm: TextMeasurer,
    text: String,
    style: TextStyle,
    color: Color,
    at: Offset,
): IntSize {
    val t = tm.measure(text, style.copy(color = color), overflow = TextOverflow.Clip, maxLines = 1)
    drawText(t, topLeft = at)
    return t.size
}

/**
 * Builds a tag from the side letter (S or R), the formatted price and, when touches is known, " x"
 * followed by the touch count.
 */
private fun levelTag(level: Level): String {
    val side = if (level.isSupport) "S " else "R "
    val price = Fmt.price(level.price)
    val touches = level.touches?.let { " x$it" } ?: ""
    return side + price + touches
}

private fun DrawScope.panelFrame(
    tm: TextMeasurer,
    tick: TextStyle,
    ink: Color,
    title: String,
    plotW: Float,
) {
    // Draws hairlines at the top and bottom edges of the plot area, then the title near the
    // top-left corner.
    drawLine(ink.copy(alpha = 0.1f), Offset(0f, 0f), Offset(plotW, 0f), 1.dp.toPx())
    drawLine(
        ink.copy(alpha = 0.1f),
        Offset(0f, size.height - 1f),
        Offset(plotW, size.height - 1f),
        1.dp.toPx(),
    )
    label(tm, title, tick, palette.muted, Offset(4.dp.toPx(), 2.dp.toPx()))
}

/** Draws [values] across the window; a null value breaks the line. */
private fun DrawScope.polyline(
    values: List<Double?>,
    w: Win,
    plotW: Float,
    color: Color,
    stroke: Float,
    yOf: (Double) -> Float,
) {
    val path = Path()
    // pen records whether the path has a current point. A null lifts it, so the next value starts
    // a new sub-path with moveTo.
    var pen = false
    for (i in w.first.coerceAtLeast(0) until min(w.end, values.size)) {
        val v = values[i]
        if (v == null) {
            pen = false
        } else {
            val x = ChartMath.xOf(i, w, plotW)
            val vy = yOf(v)
            if (!pen) {
                path.moveTo(x, vy)
                pen = true
            } else {
                path.lineTo(x, vy)
            }
        }
    }
    drawPath(path, color, style = Stroke(width = stroke, cap = StrokeCap.Round))
}

private fun DrawScope.seriesColor(i: Int): Color {
    val series = palette.series
    // Colours cycle through the palette's series list; with 4 colours, i=5 uses index 1. An empty
    // list falls back to the accent colour.
    return if (series.isEmpty()) palette.accent else series[i % series.size]
}

private fun signalTag(m: Marker): String {
    // The signal's type is used when its label is blank.
    var label = m.signal.label
    if (label.isBlank()) label = m.signal.type
    // Labels longer than 12 characters are cut to 11 and end with ".".
    val short = if (label.length > 12) label.take(11) + "." else label
    // A marker that stands for several signals gets " +n" for the extra ones; count 3 gives " +2".
    val more = if (m.count > 1) " +${m.count - 1}" else ""
    return short + more
}
