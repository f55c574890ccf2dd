package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Kit names that the Markets hub and its boards read and the kit lacked.

/** The width of a board's panel in the page: the full width. */
fun Modifier.contentWidth(): Modifier = fillMaxWidth()

/**
 * [first] and [second] side by side when [showBoth], [first] taking [fraction] of the width;
 * else only [second].
 */
@Composable
fun TwoPane(showBoth: Boolean, first: @Composable () -> Unit, second: @Composable () -> Unit, fraction: Float = 0.5f) {
    if (showBoth) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.large)) {
            Box(Modifier.weight(fraction)) { first() }
            Box(Modifier.weight(1f - fraction)) { second() }
        }
    } else {
        second()
    }
}

/**
 * [count] cells, as many to a row as fit at [minCellDp] wide (at most [maxColumns]), [gap]
 * apart; each row as tall as its tallest cell.
 */
@Composable
fun AdaptiveGrid(count: Int, modifier: Modifier?, minCellDp: Int, maxColumns: Int, gap: Dp, cell: @Composable (Int) -> Unit) {
    Layout({ repeat(count) { Box { cell(it) } } }, (modifier ?: Modifier).fillMaxWidth()) { measurables, constraints ->
        val gapPx = gap.roundToPx()
        val width = constraints.maxWidth
        val columns = ((width + gapPx) / (minCellDp.dp.roundToPx() + gapPx)).coerceIn(1, maxOf(maxColumns, 1))
        val cellWidth = ((width - gapPx * (columns - 1)) / columns).coerceAtLeast(0)
        val rows = measurables.map { it.measure(Constraints.fixedWidth(cellWidth)) }.chunked(columns)
        val heights = rows.map { row -> row.maxOf { it.height } }
        layout(width, heights.sum() + gapPx * maxOf(rows.size - 1, 0)) {
            var y = 0
            rows.forEachIndexed { i, row ->
                row.forEachIndexed { c, p -> p.place(c * (cellWidth + gapPx), y) }
                y += heights[i] + gapPx
            }
        }
    }
}
