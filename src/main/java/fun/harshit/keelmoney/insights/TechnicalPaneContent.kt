/*
 * Feeds the technical pane its chart state and interval choices, and writes any interval the user
 * picks into the caller's interval state.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.sync.SwrState

@Composable
internal fun TechnicalPaneContent(
    asset: Asset?,
    symbol: String,
    ivEff: String,
    interval: MutableState<String>,
    chart: State<SwrState<LiveChartV2Data?>>,
    retry: () -> Unit,
    intervals: List<String>,
) {
    TechnicalPane(
        asset = asset,
        symbol = symbol,
        interval = ivEff,
        onInterval = { interval.value = it },
        chart = chart.value,
        reload = retry,
        onOpenUsage = null,
        showInterval = true,
        intervals = intervals,
    )
}
