/*
 * Lazy-list item that shows chart freshness from the sync state and the data's as-of time, which
 * is null when no chart data exists.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

internal class FreshnessLineLambda(
    private val chart: SwrState<ChartData?>,
    private val data: ChartData?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FreshnessLine(chart, data?.meta?.dataAsOf)
    }
}
