/*
 * Series renderers of the plot panels: lines over time (or over row order) with a touch readout,
 * drawn on the VizA holders (VizABox plot area, VizAXY axes, VizAS series).
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.Spacing
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PSeries
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The value range of a y axis. */
internal class VizAY(val lo: Double, val hi: Double)

/** One stretch of a timeline row, from [x0] to [x1], holding [v]. */
internal class VizASeg(val x0: Double, val x1: Double, val v: Double)

/**
 * Maps x linearly across the box width. When the axis has no span (x1 <= x0, as with a single
 * point), every point is placed at the horizontal centre instead of dividing by zero. For example,
 * with x0=0, x1=10, box.l=0 and w=200, an x of 5 maps to 100.
 */
internal fun mapX(box: VizABox, axes: VizAXY, x: Double): Float =
    if (axes.x1 <= axes.x0) box.l + box.w / 2 else box.l + ((x - axes.x0) / (axes.x1 - axes.x0)).toFloat() * box.w

/**
 * Measures upward from the box bottom, so lo lands on box.b and hi lands h above it. A flat or
 * inverted range puts every point at the vertical middle. For example, with lo=0, hi=100, b=200
 * and h=200, a value of 25 maps to 150.
 */
internal fun mapY(box: VizABox, axes: VizAXY, v: Double): Float =
    if (axes.y.hi <= axes.y.lo) box.t + box.h / 2 else box.b - ((v - axes.y.lo) / (axes.y.hi - axes.y.lo)).toFloat() * box.h

/**
 * Uses vizBFmt, so a NaN value shows as "–".
 */
internal fun formatPanel(panel: PPanel, v: Double): String = v.vizBFmt(panel.unit)

/**
 * Reads x as epoch milliseconds and drops any fraction.
 */
internal fun formatDate(fmt: SimpleDateFormat, x: Double): String = fmt.format(Date(x.toLong()))

/** A line per series, the panel's min and max fixing the y axis when set. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun vizAPanel(data: PSeries, panel: PPanel, height: Float) {
    val lines = plotLines(data)
    // Nothing is drawn when there are no lines, and the min and max calls below are never reached.
    if (lines.isEmpty()) {
        PlotMsg("No values to draw.")
        return
    }
    val colors = VIZ_COLORS
    // Colours cycle by series index, so the palette repeats when there are more series than
    // colours.
    val series = lines.mapIndexed { i, l -> VizAS(l.name, l.xs, l.ys, colors[i % colors.size]) }
    val xs = series.flatMap { it.xs.asList() }
    // NaN values are gaps: they are left out of the y range here and break the path when drawing.
    val ys = series.flatMap { s -> s.ys.filter { !it.isNaN() } }
    // A panel min or max that parses as a number overrides the data's extent on that side only.
    val axes = VizAXY(xs.min(), xs.max(),
        VizAY(panel.min.toDoubleOrNull() ?: ys.min(), panel.max.toDoubleOrNull() ?: ys.max()))
    val span = axes.x1 - axes.x0
    // A visible span over two days (2 × 86,400,000 ms) gives day and month, otherwise hours and
    // minutes. The format is remembered per timed flag and span.
    val fmt = remember(data.timed, span) {
        SimpleDateFormat(if (span > 2 * 86_400_000.0) "d MMM" else "HH:mm", Locale.getDefault())
    }
    // Unspecified means nothing is touched, so neither the cursor nor the readout is shown.
    val touch = remember { mutableStateOf(Offset.Unspecified) }
    // Starts at 1 so the readout division never divides by zero before the first size change.
    val width = remember { mutableIntStateOf(1) }
    val theme = AppTheme.current()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.extraSmall)) {
        Row {
            Text(formatPanel(panel, axes.y.hi), Modifier.weight(1f), theme.muted, style = theme.typography.caption)
            Text("low " + formatPanel(panel, axes.y.lo), color = theme.muted, style = theme.typography.caption)
        }
        Box {
            Canvas(Modifier.fillMaxWidth().height(height.dp).onSizeChanged { width.intValue = it.width }.vizATouch(touch)) {
                val box = VizABox(0f, 4f, size.width, size.height - 4f)
                // Draws three grid lines at the top, middle and bottom of the box (k = 0, 1, 2).
                for (k in 0..2) {
                    val gy = box.t + box.h * k / 2
                    drawLine(theme.outline, Offset(box.l, gy), Offset(box.r, gy), 1f)
                }
                for (s in series) {
                    val path = Path()
                    // Tracks whether a segment is in progress. A NaN ends it, so the next valid
                    // point starts with moveTo and the line shows a gap rather than bridging
                    // missing values.
                    var open = false
                    for (i in s.xs.indices) {
                        if (s.ys[i].isNaN()) { open = false; continue }
                        val px = mapX(box, axes, s.xs[i])
                        val py = mapY(box, axes, s.ys[i])
                        if (open) path.lineTo(px, py) else path.moveTo(px, py)
                        open = true
                    }
                    drawPath(path, s.color, style = Stroke(2.dp.toPx()))
                }
                val t = touch.value
                // The cursor is drawn only when the touch lies horizontally inside the plot box.
                if (t != Offset.Unspecified && t.x in box.l..box.r) {
                    drawLine(theme.muted, Offset(t.x, box.t), Offset(t.x, box.b), 1f)
                }
            }
        }
        val t = touch.value
        if (t != Offset.Unspecified) {
            // The readout: each series' point nearest the touched x.
            val at = axes.x0 + span * (t.x / width.intValue).coerceIn(0f, 1f)
            // Picks the index with the smallest distance to that x. A series with no points yields
            // null and is dropped, while a NaN value at the nearest index prints as "–".
            val near = series.mapNotNull { s ->
                val i = s.xs.indices.minByOrNull { kotlin.math.abs(s.xs[it] - at) } ?: return@mapNotNull null
                plotWords(s.name) + " " + formatPanel(panel, s.ys[i])
            }
            // For untimed data, x is taken as a row index, rounded into the first line's labels. A
            // missing label gives an empty string, which the filter below removes from the joined
            // text.
            val label = if (data.timed) formatDate(fmt, at) else lines.first().labels?.getOrNull(kotlin.math.round(at).toInt()).orEmpty()
            Text((listOf(label) + near).filter { it.isNotEmpty() }.joinToString(" · "), color = theme.text,
                style = theme.typography.caption)
        }
        Row {
            val first = lines.first()
            // The axis ends show dates at x0 and x1 for timed data, otherwise the first line's
            // first and last labels.
            val left = if (data.timed) formatDate(fmt, axes.x0) else first.labels?.firstOrNull().orEmpty()
            val right = if (data.timed) formatDate(fmt, axes.x1) else first.labels?.lastOrNull().orEmpty()
            Text(left, Modifier.weight(1f), theme.muted, style = theme.typography.caption)
            Text(right, color = theme.muted, style = theme.typography.caption)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
            for (s in series) {
                // Each legend entry shows the series' last non-NaN value, or no value at all when
                // there is none.
                val last = s.ys.lastOrNull { !it.isNaN() }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).background(s.color, CircleShape))
                    Text(plotWords(s.name), Modifier.padding(start = 4.dp), theme.text, style = theme.typography.caption)
                    if (last != null) Text(" " + formatPanel(panel, last), color = theme.muted, style = theme.typography.caption)
                }
            }
        }
    }
}
