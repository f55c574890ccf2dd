package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable

/** The month trend block. */
@Composable
internal fun OverviewTrend(c: MoneyCtx) {
    // Draws the whole trend block from the same context.
    TrendBlock(c)
}
