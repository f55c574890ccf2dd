/*
 * Shows the chart data's backtests in a BacktestCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
private fun TechnicalPaneBacktest(data: ChartData) {
    BacktestCard(items = data.backtests)
}
