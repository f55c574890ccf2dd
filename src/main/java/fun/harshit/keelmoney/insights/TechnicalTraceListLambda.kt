/*
 * List item that renders the trace list carried in the chart data.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TechnicalTraceListLambda(private val data: ChartData) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TraceList(data.trace)
    }
}
