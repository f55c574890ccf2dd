package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

private class ResourceGateLambda(
    private val chart: SwrState,
    private val onRetry: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The content lambda is empty, so this item shows only the gate itself.
        ResourceGate(chart, onRetry, what = "the chart") {}
    }
}
