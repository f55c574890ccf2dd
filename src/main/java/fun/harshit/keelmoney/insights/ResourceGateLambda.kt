/*
 * List item that gates the chart on its sync state through ResourceGate, labelling it "the chart"
 * and wiring onRetry, with empty gated content.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

internal class ResourceGateLambda(
    private val chart: SwrState<ChartData?>,
    private val onRetry: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ResourceGate(chart, onRetry, what = "the chart") {}
    }
}
