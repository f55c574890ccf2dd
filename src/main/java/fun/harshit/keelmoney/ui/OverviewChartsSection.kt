package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.PaddingValues

internal class OverviewChartsSection(
    private val c: MoneyCtx,
    private val byKey: Map<String, String>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        PageList(padding) { overviewChartSections(c, byKey) }
    }

    companion object {
        /** The trend block, then the upcoming recurring charges if there are any. */
        private fun LazyListScope.overviewChartSections(c: MoneyCtx, byKey: Map<String, String>) {
            // Fixed item keys keep each block's identity across recompositions.
            item(key = "trend") { TrendBlock(c) }
            // Up to five recurring charges that have a next due date.
            val next = c.recurring.filter { it.nextMs > 0L }.take(5)
            // A nextMs of zero or less counts as having no due date.
            if (next.isNotEmpty()) item(key = "next") { ComingUp(c, next, byKey) }
        }
    }
}
