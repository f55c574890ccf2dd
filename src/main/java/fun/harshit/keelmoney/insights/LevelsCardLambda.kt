/*
 * List item that renders the levels card from the chart data's levels.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LevelsCardLambda(private val data: ChartData) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        LevelsCard(data.levels)
    }
}
