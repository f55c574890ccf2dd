/*
 * Value renderers of the plot panels: stat cells (VizBStatsContent), gauge rings
 * (VizBRingContent), bars with tap selection (PlotVizBWaterfallSelection) and ranking bands
 * (tap selection by VizBTreemapSelector), coloured by the panel's thresholds.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ui.AppShapes
import app.ui.AppTheme
import app.ui.Spacing
import app.ui.TextLabel
import app.ui.AppTheme.clampProgress
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PPanel
import kotlin.math.abs

/** One stat cell: a name, its value and the change since the point before. */
internal class VizBStat(val name: String, val value: Double, val change: Double?)

internal val vizBUp: Color get() = AppTheme.current().positive
internal val vizBDown: Color get() = AppTheme.current().negative

/** 1234567 → "1.23M", 1234 → "1,234", 12.345 → "12.35", then the unit ("%" without a space). */
internal fun Double.vizBFmt(unit: String): String {
    if (isNaN()) return "–"
    val a = abs(this)
    val n = when {
        a >= 1e9 -> "%.2fB".format(this / 1e9)
        a >= 1e6 -> "%.2fM".format(this / 1e6)
        a >= 1000 -> "%,.0f".format(this)
        a >= 100 -> "%.0f".format(this)
        a >= 1 || a == 0.0 -> "%.2f".format(this)
        else -> "%.4f".format(this)
    }
    return when {
        unit.isEmpty() -> n
        unit == "%" -> n + unit
        else -> "$n $unit"
    }
}

/** A fraction as a whole percent: 0.456 → "46%". */
internal fun Double.vizBPct(): String = if (isNaN() || isInfinite()) "–" else "%.0f%%".format(this * 100)

/** The colour of the highest threshold at or below [value], else [default]. */
internal fun vizBColor(value: Double, th: List<Pair<Double, Color>>, default: Color): Color =
    th.sortedBy { it.first }.lastOrNull { value >= it.first }?.second ?: default

/** "0:green,70:amber,85:red" → thresholds; a colour is a name or #RRGGBB. Bad entries are skipped. */
internal fun vizBThresholds(s: String): List<Pair<Double, Color>> = s.split(',').mapNotNull { part ->
    val v = part.substringBefore(':').trim().toDoubleOrNull() ?: return@mapNotNull null
    val c = when (val name = part.substringAfter(':', "").trim().lowercase()) {
        "green" -> AppTheme.current().positive
        "red" -> AppTheme.current().error
        "amber", "orange", "yellow" -> AppTheme.current().tertiary
        "blue" -> AppTheme.current().primary
        "grey", "gray" -> AppTheme.current().muted
        else -> runCatching { Color(android.graphics.Color.parseColor(name)) }.getOrNull() ?: return@mapNotNull null
    }
    v to c
}

/** Stat cells: each line's last value and its change, or each category's value. */
@Composable
internal fun vizBStats(data: PData, panel: PPanel) {
    val lines = plotLines(data)
    val items = if (lines.isNotEmpty()) lines.map { l ->
        val v = l.ys.filter { !it.isNaN() }
        VizBStat(l.name, v.lastOrNull() ?: Double.NaN, if (v.size > 1) v.last() - v[v.size - 2] else null)
    } else plotCategories(data).map { VizBStat(it.first, it.second, null) }
    if (items.isEmpty()) {
        PlotMsg("No values to show.")
        return
    }
    BoxWithConstraints { VizBStatsContent(items, panel.unit, vizBThresholds(panel.thresholds)) }
}

/** Rings of each value against the panel's max (else the largest value), growing in. */
@Composable
internal fun vizBGauge(data: PData, panel: PPanel, height: Float) {
    val items = plotCategories(data)
    if (items.isEmpty()) {
        PlotMsg("No values to show.")
        return
    }
    val target = panel.max.toDoubleOrNull() ?: items.maxOf { it.second }
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(700)) }
    BoxWithConstraints { VizBRingContent(height, items, target, progress.asState(), panel.unit) }
}

/** Category bars from zero; tapping a bar shows its value. */
@Composable
internal fun vizBBars(data: PData, panel: PPanel, height: Float) {
    val items = plotCategories(data)
    if (items.isEmpty()) {
        PlotMsg("No values to show.")
        return
    }
    val th = vizBThresholds(panel.thresholds)
    val sel = remember(items) { mutableIntStateOf(-1) }
    val n = items.size
    val theme = AppTheme.current()
    val lo = minOf(0.0, items.minOf { it.second })
    val hi = maxOf(0.0, items.maxOf { it.second })
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.extraSmall)) {
        Canvas(Modifier.fillMaxWidth().height(height.dp).pointerInput(n, sel) { PlotVizBWaterfallSelection(n, sel)(this) }) {
            val inset = 4.dp.toPx()
            val slot = (size.width - 2 * inset) / n
            fun yOf(v: Double) = if (hi <= lo) size.height else (size.height * (1 - (v - lo) / (hi - lo))).toFloat()
            val zero = yOf(0.0)
            drawLine(theme.outline, Offset(0f, zero), Offset(size.width, zero), 1f)
            items.forEachIndexed { i, (_, v) ->
                val c = vizBColor(v, th, VIZ_COLORS[0])
                val top = minOf(yOf(v), zero)
                drawRect(
                    c.copy(alpha = if (sel.intValue == -1 || sel.intValue == i) 0.9f else 0.35f),
                    Offset(inset + slot * i + slot * 0.15f, top),
                    Size(slot * 0.7f, abs(yOf(v) - zero).coerceAtLeast(1f)),
                )
            }
        }
        val s = sel.intValue
        if (s in items.indices) {
            Text(plotWords(items[s].first) + ": " + items[s].second.vizBFmt(panel.unit), color = theme.text,
                style = theme.typography.caption)
        } else if (n <= 8) {
            Row { for ((name, _) in items) Text(plotWords(name), Modifier.weight(1f), theme.muted, maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = theme.typography.caption) }
        } else TextLabel("Tap a bar to see its value.")
    }
}

/** Ranking bands: the categories largest first, each band as long as its share of the top one. */
@Composable
internal fun vizBRange(data: PData, panel: PPanel) {
    val items = plotCategories(data).sortedByDescending { it.second }.take(12)
    if (items.isEmpty()) {
        PlotMsg("No values to show.")
        return
    }
    val th = vizBThresholds(panel.thresholds)
    val sel = remember(items) { mutableIntStateOf(-1) }
    val top = items.maxOf { abs(it.second) }.takeIf { it > 0 } ?: 1.0
    val n = items.size
    val theme = AppTheme.current()
    Box(Modifier.fillMaxWidth().height((n * 28).dp).pointerInput(n, sel) {
        val band = size.height / n.toFloat()
        VizBTreemapSelector(Array(n) { floatArrayOf(0f, it * band, size.width.toFloat(), band) }, sel)
    }) {
        Canvas(Modifier.fillMaxWidth().height((n * 28).dp)) {
            val band = size.height / n
            items.forEachIndexed { i, (_, v) ->
                val c = vizBColor(v, th, VIZ_COLORS[0])
                drawRoundRect(
                    c.copy(alpha = if (sel.intValue == -1 || sel.intValue == i) 0.45f else 0.18f),
                    Offset(0f, i * band + 2.dp.toPx()),
                    Size((size.width * abs(v) / top).toFloat(), band - 4.dp.toPx()),
                    CornerRadius(4.dp.toPx()),
                )
            }
        }
        Column {
            items.forEachIndexed { i, (name, v) ->
                Row(Modifier.height(28.dp).padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${i + 1}. " + plotWords(name), Modifier.weight(1f), theme.text, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = theme.typography.caption)
                    Text(v.vizBFmt(panel.unit), color = theme.text, style = theme.typography.caption)
                }
            }
        }
    }
}

/** Tap selection of the rectangles ([x, y, width, height]); tapping the selected one, or space, clears it. */
internal suspend fun PointerInputScope.VizBTreemapSelector(rects: Array<FloatArray>, sel: MutableIntState) {
    detectTapGestures(onTap = { offset ->
        // Edges are inclusive and the first match wins.
        val hit = rects.indexOfFirst { r ->
            offset.x >= r[0] && offset.x <= r[0] + r[2] && offset.y >= r[1] && offset.y <= r[1] + r[3]
        }
        sel.intValue = if (hit != sel.intValue) hit else -1
    })
}

/**
 * Stat cells in rows, 3 to a row when the width is at least 420dp, else 2; a short last row is
 * padded so its cells keep their width.
 */
@Composable
internal fun BoxWithConstraintsScope.VizBStatsContent(items: List<VizBStat>, unit: String, th: List<Pair<Double, Color>>) {
    val perRow = if (maxWidth.value >= 420f) 3 else 2
    val theme = AppTheme.current()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
        for (row in items.chunked(perRow)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                for (stat in row) {
                    Column(
                        Modifier.weight(1f).background(theme.surfaceVariant, AppShapes.card())
                            .border(0.5.dp, theme.outline, AppShapes.card()).padding(Spacing.medium, Spacing.small),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(stat.value.vizBFmt(unit), Modifier.weight(1f), vizBColor(stat.value, th, theme.text),
                                maxLines = 1, fontWeight = FontWeight.SemiBold, style = theme.typography.title)
                            val change = stat.change
                            // An up or down triangle for a non-zero change.
                            if (change != null && change != 0.0) {
                                Spacer(Modifier.width(Spacing.small))
                                val up = change > 0.0
                                val color = if (up) vizBUp else vizBDown
                                Canvas(Modifier.size(9.dp)) { drawChangeTriangle(up, color) }
                            }
                        }
                        // Underscores in the name are shown as spaces.
                        Text(stat.name.replace('_', ' '), color = theme.muted, maxLines = 2,
                            overflow = TextOverflow.Ellipsis, style = theme.typography.caption)
                    }
                }
                for (i in 0 until perRow - row.size) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** A filled triangle: apex up at the top middle, or down at the bottom middle. */
private fun DrawScope.drawChangeTriangle(up: Boolean, color: Color) {
    val path = Path()
    if (up) {
        path.moveTo(size.width / 2, 0f)
        path.lineTo(size.width, size.height)
        path.lineTo(0f, size.height)
    } else {
        path.moveTo(0f, 0f)
        path.lineTo(size.width, 0f)
        path.lineTo(size.width / 2, size.height)
    }
    path.close()
    drawPath(path, color)
}

/**
 * Concentric rings, one per item, beside a legend of "value / target" and the share; the rings
 * are no taller than half the width.
 */
@Composable
internal fun BoxWithConstraintsScope.VizBRingContent(
    height: Float,
    items: List<Pair<String, Double>>,
    target: Double,
    progress: State<Float>,
    unit: String,
) {
    val ringHeight = minOf(height, maxWidth.value * 0.5f)
    val theme = AppTheme.current()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Canvas(Modifier.size(ringHeight.dp)) { drawRingSegments(items, target, progress) }
        Spacer(Modifier.width(Spacing.medium))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.extraSmall)) {
            // Every item has a legend entry, also those whose ring found no room.
            items.forEachIndexed { index, item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).background(VIZ_COLORS[index % VIZ_COLORS.size], CircleShape))
                    Spacer(Modifier.width(Spacing.small))
                    Column(Modifier.weight(1f)) {
                        Text(item.first.replace('_', ' '), color = theme.muted, maxLines = 2,
                            overflow = TextOverflow.Ellipsis, style = theme.typography.caption)
                        Text("${item.second.vizBFmt(unit)} / ${target.vizBFmt(unit)}", color = theme.muted,
                            maxLines = 1, style = theme.typography.caption)
                    }
                    // A target of 0 gives Infinity or NaN, shown as "–".
                    Text((item.second / target).vizBPct(), color = theme.text, fontWeight = FontWeight.SemiBold,
                        maxLines = 1, style = theme.typography.label)
                }
            }
        }
    }
}

/** Rings outermost first, each a faint track and an arc of its item's share of [target]. */
private fun DrawScope.drawRingSegments(items: List<Pair<String, Double>>, target: Double, progress: State<Float>) {
    val n = items.size
    val gap = 4.dp.toPx()
    val half = size.minDimension / 2f
    // The stroke is at most 14dp, at least 3px, and shares what is left of the radius among the rings.
    val stroke = minOf(14.dp.toPx(), (half - 10.dp.toPx() - (n - 1) * gap) / n).coerceAtLeast(3f)
    for (i in 0 until n) {
        val radius = half - stroke / 2f - (stroke + gap) * i
        // A ring with no room is left out, and so are the ones inside it.
        if (radius <= stroke) break
        val color = VIZ_COLORS[i % VIZ_COLORS.size]
        val topLeft = Offset(size.width / 2f - radius, size.height / 2f - radius)
        val arc = Size(2 * radius, 2 * radius)
        drawArc(color.copy(alpha = 0.18f), -90f, 360f, false, topLeft, arc, style = Stroke(stroke))
        val fraction = clampProgress((items[i].second / target).toFloat())
        if (fraction > 0f) {
            // A full share sweeps 359.5°, so the arc never closes.
            drawArc(color, -90f, progress.value * (fraction * 359.5f), false, topLeft, arc,
                style = Stroke(stroke, cap = StrokeCap.Round))
        }
    }
}
