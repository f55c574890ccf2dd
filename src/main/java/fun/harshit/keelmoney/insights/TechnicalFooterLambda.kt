/*
 * List item showing the footer from the chart meta, passing null when no chart data is loaded.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TechnicalFooterLambda(private val data: ChartData?) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        InsightsFooter(data?.meta)
    }
}
