/*
 * Shows the intervals as tabs and maps a tapped tab index back to its interval string before
 * calling onInterval.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.TabRow as renderTabs

internal class IntervalPickerLambda(
    private val intervals: List<String>,
    private val interval: String,
    private val onInterval: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // An interval not in the list gives indexOf -1, clamped to 0 so the first tab shows as
        // selected.
        val selected = intervals.indexOf(interval).coerceAtLeast(0)
        renderTabs(
            intervals, selected, remember(onInterval, intervals) { { i: Int -> onInterval(intervals[i]) } }
        )
    }
}
