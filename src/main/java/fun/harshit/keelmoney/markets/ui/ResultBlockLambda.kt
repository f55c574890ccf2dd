/*
 * Renders the outcome of a backtest as one section: a headline, a button that reruns the backtest
 * with the current form state, a row of metrics for one chosen strategy, a legend beside a
 * log/linear picker, and a canvas chart of the equity curves. The class holds every form state and
 * passes them all to runBacktest when the button is pressed. The chart reads logScaleDelegate, so
 * switching the picker changes how it plots values. Buy-and-hold, when present, is drawn as a thin
 * muted line. Each strategy curve takes a colour from COLORS, cycling through the list.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.ui.ComposeHelpers.AnimatedNumberText as AnimatedNumber
import app.ui.actionButton as AppButton
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.AppTheme.ThemedContainer as LegendRow
import app.ui.SectionHeader
import app.ui.OptionList as SegmentedPicker
import app.ui.Spacing
import kotlin.math.exp
import kotlin.math.ln
import kotlinx.coroutines.CoroutineScope
import app.ui.*

internal class ResultBlockLambda(
    private val result: BtResult,
    private val marketDelegate: MutableState<String>,
    private val symbolDelegate: MutableState<String>,
    private val intervalDelegate: MutableState<String>,
    private val fromDelegate: MutableState<String>,
    private val feeDelegate: MutableState<String>,
    private val store: MarketsStore,
    private val scope: CoroutineScope,
    private val sideDelegate: MutableState<String>,
    private val stopDelegate: MutableState<String>,
    private val kindDelegate: MutableState<String>,
    private val valsDelegate: MutableState<Map<String, String>>,
    private val logScaleDelegate: MutableState<Boolean>,
    private val busyDelegate: MutableState<Boolean>,
    private val picked: SnapshotStateList<String>,
    private val queue: SnapshotStateList<BtStrat>,
    private val savedDelegate: MutableState<List<Saved>>,
    private val errDelegate: MutableState<String>,
    private val resultDelegate: MutableState<BtResult?>,
    private val runCountDelegate: MutableIntState,
) {
    // Builds the whole section from the result given at construction. Reading busyDelegate and
    // logScaleDelegate here ties the label, the enabled flag and the chart to those states.
    @Composable
    fun invoke(columnScope: ColumnScope) {
        val (text, sub) = headline(result)
        SectionHeader(text)
        Text(
            sub,
            color = AppTheme.current().textMuted,
            style = AppTheme.current().typography.bodySmall,
        )
        // While busyDelegate is true, the button shows "Running…" and is disabled, so a second run
        // cannot be started from this button.
        val label = if (busyDelegate.value) "Running…" else "Run again"
        AppButton(
            label,
            {
                // Hands over every form state unchanged; how they are read or updated is left to
                // runBacktest.
                runBacktest(
                    picked,
                    queue,
                    scope,
                    sideDelegate,
                    stopDelegate,
                    savedDelegate,
                    marketDelegate,
                    symbolDelegate,
                    intervalDelegate,
                    fromDelegate,
                    feeDelegate,
                    store,
                    busyDelegate,
                    errDelegate,
                    resultDelegate,
                    runCountDelegate,
                    kindDelegate,
                    valsDelegate,
                )
            },
            Modifier.padding(top = Spacing.medium),
            variant = ButtonVariant.Tonal,
            enabled = !busyDelegate.value,
            icon = AppIcons.Refresh,
        )
        // leaderIdx chooses which row of result.metrics feeds the stats. A stat appears only if
        // that row has its key. getOrNull yields null when the index is past the end of metrics,
        // which filters out every stat and skips the row.
        val leader = leaderIdx(result)
        val statsList = listOf(
            "returnX" to "Total return",
            "cagrPct" to "Per year",
            "maxDrawdownPct" to "Worst drop",
            "sharpe" to "Sharpe",
        ).filter { (key, _) -> result.metrics.getOrNull(leader)?.get(key) != null }
        if (statsList.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(top = Spacing.small),
                horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
            ) {
                for ((key, statLabel) in statsList) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            statLabel,
                            color = AppTheme.current().textMuted,
                            style = AppTheme.current().typography.labelSmall,
                        )
                        // The filter above has already shown that this row and key exist, so
                        // direct indexing works here. The 0.0 fallback only satisfies the nullable
                        // type.
                        val value = result.metrics[leader][key]
                        AnimatedNumber(
                            (value ?: 0.0).toFloat(),
                            style = AppTheme.current().typography.titleMedium,
                            color = verdictColor(result, leader, key),
                            format = { show(key, it.toDouble()) },
                        )
                    }
                }
            }
        }
        // Weight gives the legend all width the picker does not use. The picker's "log"/"lin" keys
        // map to and from the Boolean scale flag.
        Row(
            Modifier.fillMaxWidth().padding(top = Spacing.small),
            horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LegendRow(Modifier.weight(1f)) {
                BacktestTabResultBlock(result)
            }
            SegmentedPicker(
                listOf("log" to "Log", "lin" to "Linear"),
                if (logScaleDelegate.value) "log" else "lin",
                { logScaleDelegate.value = it == "log" },
            )
        }
        val textMeasurer = rememberTextMeasurer()
        Canvas(Modifier.fillMaxWidth().height(190.dp).padding(top = Spacing.medium)) {
            val series = result.curves.mapIndexed { i, curve -> curve to COLORS[i % COLORS.size] }
            // Buy-and-hold, when present, comes first in a muted colour, then one curve per strategy.
            val lines = (if (result.bh.isNotEmpty()) listOf(result.bh to AppTheme.current().textMuted) else emptyList()) + series
            val points = lines.flatMap { it.first }
            if (points.isEmpty()) return@Canvas

            // On log scale, values are clamped to 1e-6 before ln, so zero or negative equity maps
            // to about -13.8 instead of an infinite or NaN coordinate.
            fun y(v: Double) = if (logScaleDelegate.value) ln(v.coerceAtLeast(1e-6)) else v

            // Bounds are taken over all lines together, so every curve shares one pair of axes.
            val minX = points.minOf { it.first.toDouble() }
            val maxX = points.maxOf { it.first.toDouble() }
            val minY = points.minOf { y(it.second.toDouble()) }
            val maxY = points.maxOf { y(it.second.toDouble()) }
            // The floor keeps the division finite when all values are equal. In that case y(v) -
            // minY is 0 and every point sits on the bottom edge.
            val span = (maxY - minY).coerceAtLeast(1e-9)

            // The x range is floored at 1.0, so a single point (minX == maxX) maps to x = 0 rather
            // than dividing by zero.
            fun px(x: Double) = ((x - minX) / (maxX - minX).coerceAtLeast(1.0) * size.width).toFloat()
            fun py(v: Double) = (size.height - (y(v) - minY) / span * size.height).toFloat()

            // Four horizontal grid lines, each labelled with its return multiple.
            for (i in 0 until 4) {
                // For i = 0..3, gy is 0, h/3, 2h/3 and h. The ticks run from maxY at the top to
                // minY at the bottom. For example, on a linear scale with minY 1 and maxY 4, the
                // labels are 4x, 3x, 2x and 1x. On log scale, exp turns each tick back into a
                // plain multiple. Each label's y is clamped so the bottom one stays inside the
                // canvas.
                val gy = size.height * i / 3f
                drawLine(
                    AppTheme.current().onSurface.copy(alpha = 0.07f),
                    Offset(0f, gy),
                    Offset(size.width, gy),
                    strokeWidth = 1f,
                )
                var tick = maxY - i * span / 3.0
                if (logScaleDelegate.value) tick = exp(tick)
                drawText(
                    textMeasurer,
                    fmt(tick) + "x",
                    Offset(4f, (gy + 2f).coerceAtMost(size.height - 14f)),
                    AppTheme.current().typography.caption.copy(color = AppTheme.current().textMuted),
                )
            }
            lines.forEachIndexed { index, (curve, color) ->
                if (curve.isNotEmpty()) {
                    // The first point starts the path with moveTo, and each later point extends it
                    // with lineTo.
                    val path = Path()
                    curve.forEachIndexed { j, (x, v) ->
                        if (j == 0) {
                            path.moveTo(px(x.toDouble()), py(v.toDouble()))
                        } else {
                            path.lineTo(px(x.toDouble()), py(v.toDouble()))
                        }
                    }
                    // Only the first line gets a fill, and only when there are strategy curves.
                    // That line is buy-and-hold if bh is non-empty, otherwise the first strategy.
                    // The outline is closed down to the bottom edge under its last and first x.
                    // The fill fades from 22% alpha to transparent.
                    if (index == 0 && result.curves.isNotEmpty()) {
                        val fill = Path()
                        fill.addPath(path)
                        fill.lineTo(px(curve.last().first.toDouble()), size.height)
                        fill.lineTo(px(curve.first().first.toDouble()), size.height)
                        fill.close()
                        drawPath(fill, Brush.verticalGradient(listOf(color.copy(alpha = 0.22f), Color.Transparent)))
                    }
                    // Buy-and-hold is drawn at 1.5 px, thinner than the 2.5 px strategy curves.
                    // This only applies when it occupies index 0.
                    val width = if (index == 0 && result.bh.isNotEmpty()) 1.5f else 2.5f
                    drawPath(path, color, style = Stroke(width = width))
                }
            }
        }
    }
}
