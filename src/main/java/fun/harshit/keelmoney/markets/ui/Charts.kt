/*
 * Draws small chart composables on Compose canvases from lists the caller has already prepared.
 * Each chart scales its values inside its own draw block against a maximum, total or range it
 * computes on every call, and keeps no state between calls. Colours and text styles come from
 * appTheme() at each use, and numeric labels merge Kit.tabular into their style. A chart that
 * cannot draw a shape from the data it gets shows a muted message and returns instead.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTheme.current as appTheme
import app.ui.SectionHeader
import app.ui.Spacing.large as SpaceLg
import app.ui.Spacing.medium as SpaceMd
import app.ui.Spacing.small as SpaceSm
import app.ui.Spacing.tight as SpaceTight
import app.ui.Spacing.xs as SpaceXs
import app.ui.StatText
import app.ui.AppTheme.clampProgress
import app.ui.type
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** Horizontal bars of (label, value, display text); bars are scaled against [maxValue] or the largest value. */
@Composable
fun BarList(list: List<Triple<String, Double, String>>, maxValue: Double? = null, barColor: Color = appTheme().accent) {
    // An explicit maxValue wins. Otherwise the largest value is used, falling back to 1.0 when the
    // list is empty or no value is positive, so the division below never has a zero divisor. With
    // values 3 and 6 and no maxValue, max is 6 and the first bar fills half its track.
    val max = maxValue ?: list.maxOfOrNull { it.second }?.takeIf { it > 0.0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(SpaceSm)) {
        for ((label, value, display) in list) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, Modifier.width(112.dp), maxLines = 2, style = appTheme().type.body)
                Canvas(Modifier.weight(1f).height(8.dp)) {
                    val trackRadius = 4.dp.toPx()
                    // The full-width track is drawn first so the value bar, drawn after it, sits
                    // on top.
                    drawRoundRect(appTheme().divider, size = size, cornerRadius = CornerRadius(trackRadius, trackRadius))
                    // The value-to-max ratio goes through clampProgress before it scales the
                    // width; the height stays the full 8dp of the canvas.
                    val barSize = Size(clampProgress((value / max).toFloat()) * size.width, size.height)
                    val barRadius = 4.dp.toPx()
                    drawRoundRect(barColor, size = barSize, cornerRadius = CornerRadius(barRadius, barRadius))
                }
                Text(
                    display,
                    Modifier.widthIn(min = 48.dp),
                    color = appTheme().muted,
                    textAlign = TextAlign.End,
                    style = appTheme().type.label.merge(Kit.tabular)
                )
            }
        }
    }
}

@Composable
fun BigStat(title: String, value: String, modifier: Modifier = Modifier, color: Color = appTheme().text) {
    // StatText takes the value first and the title second, the reverse of this function's
    // parameter order.
    StatText(value, title, modifier, color = color)
}

@Composable
fun ChartPanel(title: String, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // The header comes first, then the caller's content in its own column so that content gets
    // medium spacing.
    Panel {
        SectionHeader(title, subtitle = subtitle)
        Column(verticalArrangement = Arrangement.spacedBy(SpaceMd)) { content() }
    }
}

/** Ring of (label, value, color) slices with [title] in the middle and a legend beside it. */
@Composable
fun DonutChart(list: List<Triple<String, Double, Color>>, title: String) {
    // Coercing to at least 1.0 keeps an empty or all-zero list from dividing by zero; a positive
    // total below 1.0 is also raised, so its slices fill only part of the ring.
    val total = list.sumOf { it.second }.coerceAtLeast(1.0)
    Row(horizontalArrangement = Arrangement.spacedBy(SpaceLg), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // The arc box is inset by half the stroke on each side so the 16dp stroke, centred
                // on the arc, stays inside the canvas.
                val stroke = 16.dp.toPx()
                // -90 degrees is twelve o'clock, so slices run clockwise from the top.
                var start = -90f
                for ((_, value, color) in list) {
                    // Values 1 and 3 give a total of 4 and sweeps of 90 and 270 degrees. Each arc
                    // is drawn 2 degrees short, so a slice under 2 degrees draws nothing.
                    val sweep = (value / total * 360f).toFloat()
                    // leave a small gap between neighbouring slices
                    drawArc(
                        color,
                        start,
                        (sweep - 2f).coerceAtLeast(0f),
                        useCenter = false,
                        topLeft = Offset(stroke / 2, stroke / 2),
                        size = Size(size.width - stroke, size.height - stroke),
                        style = Stroke(width = stroke)
                    )
                    // The start advances by the full sweep, not the drawn length, so each gap
                    // comes out of the end of its own slice and a full set of slices ends back at
                    // the top.
                    start += sweep
                }
            }
            Text(title, style = appTheme().type.title.merge(Kit.tabular))
        }
        Column(verticalArrangement = Arrangement.spacedBy(SpaceXs)) {
            for ((label, value, color) in list) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Canvas(Modifier.size(9.dp)) { drawCircle(color) }
                    // Legend values are truncated with toInt, so 2.9 shows as 2.
                    Text(
                        "  $label  ${value.toInt()}",
                        color = appTheme().muted,
                        style = appTheme().type.body.merge(Kit.tabular)
                    )
                }
            }
        }
    }
}

/** Grid of daily counts laid out column by column, seven cells per column. */
@Composable
fun Heatmap(values: List<Int>, size: Dp = 96.dp) {
    if (values.isEmpty()) {
        Text("No activity yet", color = appTheme().muted, style = appTheme().type.body)
        return
    }
    // Coercing to 1 keeps the alpha division valid when every count is zero.
    val maxValue = values.max().coerceAtLeast(1)
    Canvas(Modifier.fillMaxWidth().height(size)) {
        // This is the ceiling of size / 7, so 10 values need 2 columns.
        val cols = (values.size + 6) / 7
        // Inside the canvas this.size is the drawing area, not the size parameter, which only sets
        // the height. Taking the smaller of the per-column width and a seventh of the height keeps
        // cells square and fits all seven rows.
        val cell = min(this.size.width / cols, this.size.height / 7)
        val gap = 0.16f * cell
        values.forEachIndexed { i, value ->
            val alpha = if (value == 0) 0f else value.toFloat() / maxValue * 0.7f + 0.3f
            val color = if (value == 0) appTheme().divider else appTheme().accent.copy(alpha = alpha)
            val radius = 2.dp.toPx()
            // Index i goes to column i / 7 and row i % 7, so index 9 lands in column 1, row 2. The
            // gap is cut from the right and bottom of each cell.
            drawRoundRect(
                color,
                topLeft = Offset((i / 7) * cell, (i % 7) * cell),
                size = Size(cell - gap, cell - gap),
                cornerRadius = CornerRadius(radius, radius)
            )
        }
    }
}

/**
 * Plots values left to right as a filled line with the last point marked, then prints the minimum
 * and the peak below it.
 */
@Composable
fun LineTrend(list: List<Double>, color: Color = appTheme().accent, height: Dp = 120.dp) {
    // At least two points are needed because the x step divides by size - 1.
    if (list.size < 2) {
        Text("Not enough data yet", color = appTheme().muted, style = appTheme().type.body)
        return
    }
    Canvas(Modifier.fillMaxWidth().height(height)) {
        val min = list.min()
        // A flat series would give a zero range, so 1.0 is used instead, and every point then maps
        // to the bottom clamp.
        val range = (list.max() - min).takeIf { it > 0.0 } ?: 1.0
        // x spreads the points evenly from 0 to the full width. y is inverted so larger values sit
        // higher, and it is clamped 6px from the top and bottom edges. For example, with min 10
        // and max 20 on a canvas 120px high, the value 15 lands at y = 60.
        val points = list.mapIndexed { i, v ->
            Offset(
                size.width * i / (list.size - 1),
                ((1 - (v - min) / range) * size.height).toFloat().coerceIn(6f, size.height - 6f)
            )
        }
        val line = Path()
        line.moveTo(points[0].x, points[0].y)
        for (point in points.drop(1)) line.lineTo(point.x, point.y)
        // area under the line, closed along the bottom edge
        val fill = Path()
        // The fill reuses the line, then runs to the bottom-right and bottom-left corners; close()
        // joins it back to the first point.
        fill.addPath(line)
        fill.lineTo(size.width, size.height)
        fill.lineTo(0f, size.height)
        fill.close()
        // The translucent fill is drawn before the stroke so the line stays on top.
        drawPath(fill, color.copy(alpha = 0.16f))
        drawPath(line, color, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
        // The dot marks the latest value.
        drawCircle(color, radius = 4.5.dp.toPx(), center = points.last())
    }
    Row(Modifier.fillMaxWidth()) {
        // Labels are truncated with toInt. The weight pushes the peak label to the right edge.
        Text(
            list.min().toInt().toString(),
            Modifier.weight(1f),
            color = appTheme().muted,
            style = appTheme().type.label.merge(Kit.tabular)
        )
        Text("${list.max().toInt()} peak", color = appTheme().muted, style = appTheme().type.label.merge(Kit.tabular))
    }
}

/** Radar of (topic, score) axes; scores are clamped before plotting. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RadarChart(axes: List<Pair<String, Double>>) {
    // A polygon needs at least three vertices, so fewer axes show a message.
    if (axes.size < 3) {
        Text("Not enough topics yet", color = appTheme().muted, style = appTheme().type.body)
        return
    }
    Canvas(Modifier.fillMaxWidth().height(200.dp)) {
        val center = Offset(size.width / 2, size.height / 2)
        // The 0.86 factor leaves a margin between the outer ring and the canvas edge.
        val radius = min(size.width, size.height) / 2 * 0.86f

        // point on axis i at the given fraction of the radius, starting from the top
        fun pt(i: Int, scale: Float): Offset {
            // Subtracting π/2 puts axis 0 straight up, because canvas y grows downward. With four
            // axes, the points fall at top, right, bottom and left.
            val a = (i * 2 * PI / axes.size - PI / 2).toFloat()
            val r = radius * scale
            return Offset(cos(a) * r + center.x, r * sin(a) + center.y)
        }

        // The grid rings at a third, two thirds and the full radius are polygons through every
        // axis, not circles.
        for (ring in listOf(0.33f, 0.66f, 1f)) {
            val grid = Path()
            for (i in axes.indices) {
                val p = pt(i, ring)
                if (i == 0) grid.moveTo(p.x, p.y) else grid.lineTo(p.x, p.y)
            }
            grid.close()
            drawPath(grid, appTheme().divider, style = Stroke(width = 1.dp.toPx()))
        }
        // These spokes join the centre to the end of each axis.
        for (i in axes.indices) {
            drawLine(appTheme().divider, center, pt(i, 1f), strokeWidth = 1.dp.toPx())
        }
        val shape = Path()
        axes.forEachIndexed { i, axis ->
            val p = pt(i, clampProgress(axis.second.toFloat()))
            if (i == 0) shape.moveTo(p.x, p.y) else shape.lineTo(p.x, p.y)
        }
        shape.close()
        // The fill is drawn first, then the outline on top of it.
        drawPath(shape, appTheme().accent.copy(alpha = 0.25f))
        drawPath(shape, appTheme().accent, style = Stroke(width = 2.5f.dp.toPx()))
    }
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SpaceMd),
        verticalArrangement = Arrangement.spacedBy(SpaceTight)
    ) {
        // Underscores and hyphens become spaces before trimming, so "data_science" is shown as
        // data science.
        for (axis in axes) {
            // non-breaking spaces keep multi-word topics on one line
            Text(
                axis.first.replace('_', ' ').replace('-', ' ').trim().replace(' ', '\u00A0'),
                color = appTheme().muted,
                style = appTheme().type.label
            )
        }
    }
}
