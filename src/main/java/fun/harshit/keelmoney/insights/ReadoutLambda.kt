/*
 * Shows the readout for one candle index of the chart data.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ReadoutLambda(
    private val data: ChartData,
    private val crossIdx: Int?,
    private val win: Win
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // With no crosshair index the window's last candle is used, e.g. win.end 120 gives index
        // 119.
        Readout(data, crossIdx ?: (win.end - 1))
    }
}
