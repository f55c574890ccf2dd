/*
 * Shows the funding estimate for one symbol: an empty state when the data is an error or has no
 * lines, otherwise a key-value list of rates and the time to settlement above a line chart. The
 * rates are formatted to four decimals by fmtV. SeriesChart scales all lines to one shared box on
 * a Canvas, leaves gaps at non-finite values and colours lines by their position in the list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.ComposeHelpers
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PErr
import `fun`.harshit.keelmoney.markets.data.PLine
import `fun`.harshit.keelmoney.markets.data.PSeries
import `fun`.harshit.keelmoney.markets.data.Indicators

@Composable
internal fun FundingEstimateContent(
    data: PData?,
    sym: String,
    reported: Double?,
    ours: Double?,
    proj: Double?,
    nextMin: Int,
    live: Double?,
    series: List<PLine>,
) {
    // Returning early skips both the list and the chart, so the chart never draws for an error or
    // an empty series.
    if (data is PErr || isNoData(data = data)) {
        ComposeHelpers.EmptyState(
            title = "No estimate for this symbol yet",
            message = "The server has no funding stream for ${sym}.",
            detail = null,
        )
        return
    }
    // A missing rate shows as "-" instead of being dropped, so all four rows always appear.
    val cmp = buildList {
        add(Pair("Reported now", reported?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Our estimate", ours?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Projected", proj?.let { fmtV(v = it, unit = "%") } ?: "-"))
        add(Pair("Next settlement", "in ${fmtDuration(m = nextMin, compact = true)}"))
    }
    val base = emptyList<PLine>()
    // The live row appears only when a live value exists and is listed before the four comparison
    // rows.
    val rows = if (live != null) {
        listOf(Pair("Binance live estimate", fmtV(v = live, unit = "%")))
    } else {
        emptyList()
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ComposeHelpers.KeyValueList(rows + cmp, panelWidth = 2)
        // Since lo and hi are null, the scale comes from the data; with base empty, every line
        // takes a palette colour.
        SeriesChart(
            pts = series, palette = true, centerZero = false, valueUnit = "%",
            null, null, base,
            height = 120.dp
        )
    }
}

/** A value with its unit, to four decimals: 0.01 and "%" give "0.0100%". */
private fun fmtV(v: Double, unit: String): String = "%.4f".format(v) + unit

/** Minutes as hours and minutes: 125 gives "2h 5m" compact, "2 h 5 min" otherwise. */
private fun fmtDuration(m: Int, compact: Boolean): String {
    val h = m / 60
    val min = m % 60
    // Below an hour only minutes show: 45 gives "45m" compact, "45 min" otherwise.
    return if (compact) (if (h > 0) "${h}h ${min}m" else "${min}m") else (if (h > 0) "$h h $min min" else "$min min")
}

/** True when there is nothing to draw: no data yet, or a series without lines. */
private fun isNoData(data: PData?): Boolean = data == null || (data is PSeries && data.lines.isEmpty())

/**
 * Lines of [pts] over their common x range, [height] tall: each line in the next palette colour
 * when [palette], else in the accent. [centerZero] keeps zero in the middle; [lo] and [hi] fix the
 * scale when given; [base] lines are drawn first, faint. [valueUnit] names the values' unit.
 */
@Composable
private fun SeriesChart(
    pts: List<PLine>,
    palette: Boolean,
    centerZero: Boolean,
    valueUnit: String,
    lo: Double?,
    hi: Double?,
    base: List<PLine>,
    height: Dp,
) {
    val accent = AppTheme.current().accent
    val muted = AppTheme.current().muted
    Canvas(Modifier.fillMaxWidth().height(height)) {
        val all = base + pts
        val xs = all.flatMap { it.xs.asList() }
        // Only y values are filtered for the scale; non-finite x values are not.
        val ys = all.flatMap { it.ys.asList() }.filter { it.isFinite() }
        // With no points, the canvas stays blank but keeps its height.
        if (xs.isEmpty() || ys.isEmpty()) return@Canvas
        val x0 = xs.min()
        // All x equal would divide by zero, so the span widens to 1: x0 = 5 gives x1 = 6 and every
        // point sits at the left edge.
        val x1 = xs.max().takeIf { it > x0 } ?: (x0 + 1)
        var y0 = lo ?: ys.min()
        var y1 = hi ?: ys.max()
        if (centerZero) {
            // The range becomes symmetric: y0 = -3 and y1 = 2 give -3 to 3.
            val m = maxOf(kotlin.math.abs(y0), kotlin.math.abs(y1))
            y0 = -m
            y1 = m
        }
        // A flat range is padded by 1 each side: all values 0.5 give -0.5 to 1.5, drawing the line
        // mid-height.
        if (y1 - y0 < 1e-12) { y1 += 1.0; y0 -= 1.0 }
        fun x(v: Double) = ((v - x0) / (x1 - x0) * size.width).toFloat()
        // Canvas y grows downward, so the top of the range, y1, maps to 0.
        fun y(v: Double) = ((y1 - v) / (y1 - y0) * size.height).toFloat()
        // The faint zero guide is drawn only when zero lies strictly inside the range.
        if (y0 < 0 && y1 > 0) drawLine(muted.copy(alpha = 0.3f), Offset(0f, y(0.0)), Offset(size.width, y(0.0)))
        all.forEachIndexed { i, line ->
            val path = Path()
            var pen = false
            for (k in line.xs.indices) {
                // A line with fewer ys than xs ends where its ys run out.
                val v = line.ys.getOrNull(k) ?: continue
                // A non-finite value lifts the pen, so the next finite point starts a new segment
                // with moveTo.
                if (!v.isFinite()) { pen = false; continue }
                if (pen) path.lineTo(x(line.xs[k]), y(v)) else path.moveTo(x(line.xs[k]), y(v))
                pen = true
            }
            val color = when {
                i < base.size -> muted.copy(alpha = 0.4f)
                // The palette index counts from the first pts line and wraps, so colours repeat
                // after PALETTE.size lines.
                palette -> Color(Indicators.PALETTE[(i - base.size) % Indicators.PALETTE.size])
                else -> accent
            }
            drawPath(path, color, style = Stroke(1.5.dp.toPx()))
        }
    }
}
