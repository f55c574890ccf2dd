package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Line
import kotlin.math.floor

@Composable
fun CandleChart(
    candles: List<Candle>,
    lines: List<Line>,
    highlightIndex: Int?,
    kind: String,
    startIndex: Int,
    endIndex: Int,
    onSelect: (Int?) -> Unit,
    onDrag: (Float) -> Unit,
    onLongPress: (Offset) -> Unit,
    onReset: () -> Unit,
    height: Dp,
) {
    val crosshair = MaterialTheme.authorial.textDim
    val accent = MaterialTheme.authorial.accent
    val bull = MaterialTheme.authorial.bull
    val bear = MaterialTheme.authorial.bear
    val gridColor = MaterialTheme.authorial.textDim
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.authorial.typography.footnote
    var size by remember { mutableStateOf(IntSize.Zero) }

    fun indexAt(x: Float): Int {
        val width = size.width.toFloat()
        // Before the first onSizeChanged the size is zero, so taps fall back to the first visible
        // candle instead of dividing by zero.
        if (width <= 0f) return startIndex
        val slot = width / (endIndex - startIndex)
        // This uses the full canvas width while drawing uses plotW. Results are clamped to
        // 0..lastIndex, so taps in the price gutter still resolve to a real candle.
        return (startIndex + floor(x / slot).toInt()).coerceIn(0, candles.lastIndex)
    }

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .onSizeChanged { size = it }
            .pinchZoom(sensitivity = 0.45f, onZoom = onDrag)
            .pointerInput(candles.size) {
                detectChartGestures(
                    onTap = { offset -> onSelect(indexAt(offset.x)) },
                    onDoubleTap = { onReset() },
                    onDrag = { change, _ ->
                        onSelect(indexAt(change.position.x))
                        change.consume()
                    },
                    onDragCancel = { onSelect(null) },
                    onDragEnd = { onSelect(null) },
                )
            },
    ) {
        // This reserves a right-hand gutter for the price labels drawn at plotW + axisGap.
        val gutterEnd = 56.dp.toPx()
        val plotW = this.size.width - gutterEnd
        val h = this.size.height
        val volumeH = h * 0.16f
        val padTop = 6.dp.toPx()
        val axisGap = 4.dp.toPx()
        // For example, with h = 300px the volume band takes 48px, and the price band gets the rest
        // after the top padding and axis gap.
        val chartH = h - volumeH - padTop - axisGap

        // This needs startIndex < endIndex <= candles.size. An empty window makes maxOf and minOf
        // below throw.
        val visible = (startIndex until endIndex).map { candles[it] }
        val lineOnly = kind == "Line" || kind == "Area"
        // Line and Area scale to closes only, since highs and lows are never drawn there.
        val hi = if (lineOnly) visible.maxOf { it.c } else visible.maxOf { it.h }
        val lo = if (lineOnly) visible.minOf { it.c } else visible.minOf { it.l }
        // A flat window with hi == lo falls back to a range of 1 to avoid dividing by zero in
        // priceToY.
        val range = (hi - lo).takeIf { it > 0.0 } ?: 1.0
        val slot = plotW / (endIndex - startIndex)
        // Merge source candles so that each drawn candle gets at least 3px of plot width.
        val candleDp = ((endIndex - startIndex).toFloat() / (plotW / 3.0f)).toInt().coerceAtLeast(1)
        val bodyW = slot * candleDp

        // hi maps to padTop and lo to padTop + chartH, so higher prices sit higher on screen.
        fun priceToY(p: Double): Float =
            padTop + ((hi - p) / range * chartH).toFloat()

        fun xOf(i: Int): Float = (i - startIndex) * slot + slot / 2f

        // Right-side price axis + faint horizontal gridlines (drawn in screen space).
        repeat(5) { n ->
            val p = hi - range * n / 4
            val y = priceToY(p)
            drawLine(gridColor.copy(alpha = 0.07f), Offset(0f, y), Offset(plotW, y), strokeWidth = 1f)
            drawText(
                measurer,
                price(p),
                topLeft = Offset(plotW + axisGap, y - padTop),
                style = labelStyle,
            )
        }

        // This is null when every visible volume is zero, which skips volume bars rather than
        // dividing by zero.
        val maxVol = visible.maxOf { it.v }.takeIf { it > 0.0 }

        if (lineOnly) {
            // Line / Area: a stroke through closes (plus a gradient fill for Area).
            val path = Path()
            (startIndex until endIndex step candleDp).forEach { i ->
                val x = xOf(i)
                val y = priceToY(candles[i].c)
                // startIndex is always the first value of the stepped range, so the path starts
                // with a moveTo.
                if (i == startIndex) path.moveTo(x, y) else path.lineTo(x, y)
            }
            if (kind == "Area") {
                val fill = Path().apply {
                    addPath(path)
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

            // In line modes each bar uses only the first candle of its step, not a bucket total.
            maxVol?.let { maxVol ->
                (startIndex until endIndex step candleDp).forEach { i ->
                    val c = candles[i]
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
            // Candle, Hollow and OHLC draw one merged candle for every `candleDp` source candles,
            // so wide zoom acts like a longer interval instead of dropping data.
            (startIndex until endIndex step candleDp).forEach { bucketStart ->
                val bucketEnd = (bucketStart + candleDp).coerceAtMost(endIndex)
                val c = if (candleDp == 1) {
                    candles[bucketStart]
                } else {
                    // The bucket's first candle seeds hi and lo. The loop revisits it, which
                    // cannot change the extremes.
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
                    // The merged candle takes the open and time of the bucket's first candle and
                    // the close of its last. High and low are the extremes over the bucket, and
                    // volume is the bucket total.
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

            when (kind) {
                "OHLC" -> {
                    drawLine(color, Offset(x, yHigh), Offset(x, yLow), strokeWidth = 1.4f)
                    drawLine(color, Offset(x - bodyW * 0.4f, yOpen), Offset(x, yOpen), strokeWidth = 1.4f)
                    drawLine(color, Offset(x, yClose), Offset(x + bodyW * 0.4f, yClose), strokeWidth = 1.4f)
                }
                else -> {
                    drawLine(color, Offset(x, yHigh), Offset(x, yLow), strokeWidth = 1.2f)
                    val bodyTop = minOf(yOpen, yClose)
                    // This enforces a minimum body height so candles with open equal to close stay
                    // visible.
                    val bodyHeight = maxOf(kotlin.math.abs(yOpen - yClose), 1.5f)
                    // Hollow strokes rising candles and fills falling ones.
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

            // Bar height is scaled against the largest single visible volume.
            maxVol?.let { mv ->
                val vh = (c.v / mv * volumeH).toFloat()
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
            lines.forEach { line ->
                val p = Path()
                var penDown = false
                // This samples the same stepped indices as the candles, so overlays align with
                // merged buckets.
                for (idx in startIndex until endIndex step candleDp) {
                    // An index past the end of the series counts as missing and lifts the pen.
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
                drawPath(p, Color(line.color), style = Stroke(line.width.dp.toPx() * 0.7f))
            }
        }

        // Dashed reference line and label at the latest close, when the newest candle is visible.
        if (endIndex == candles.size) {
            val last = candles.last().c
            val yLast = priceToY(last)
            // This keeps the dashed line and its label inside the price band.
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
                // The crosshair runs to the bottom of the canvas, through the volume band.
                drawLine(crosshair.copy(alpha = 0.45f), Offset(x, padTop), Offset(x, h), strokeWidth = 1f)
            }
        }
    }
}
