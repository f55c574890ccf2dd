/*
 * Shows an empty-state row in a lazy list when the server has no candles for the symbol, naming
 * the symbol and interval and using the chart icon.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.AppIcons.chart as ChartIcon
import app.ui.ComposeHelpers.ListEmptyState as renderListEmptyState

internal class EmptyCandlesLambda(
    private val symbol: String,
    private val interval: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        renderListEmptyState(
            "No candles for $symbol yet",
            message = "The server has no $interval data for this asset.",
            icon = ChartIcon
        )
    }
}
