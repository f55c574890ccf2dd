package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

private class FreshnessLineLambda(
    private val chart: SwrState,
    private val data: ChartData?
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The timestamp is null when data or its meta is missing.
        FreshnessLine(chart, data?.meta?.dataAsOf)
    }
}
