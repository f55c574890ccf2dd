/*
 * Renders the interactive chart, titled by the asset name or by the symbol when no asset is given.
 * Window changes and crosshair moves from the chart are written back into int states owned by the
 * caller, and the four boolean states choose which overlay layers are drawn; a wide layout gets
 * 320 dp of height instead of 240.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

private class TechnicalChartLambda(
    private val data: ChartData,
    private val asset: Asset?,
    private val symbol: String,
    private val win: Win,
    private val visDelegate: MutableIntState,
    private val backDelegate: MutableIntState,
    private val total: Int,
    private val crossIdx: Int?,
    private val crossDelegate: MutableIntState,
    private val wide: Boolean,
    private val e20Delegate: MutableState<Boolean>,
    private val e50Delegate: MutableState<Boolean>,
    private val e200Delegate: MutableState<Boolean>,
    private val bandsDelegate: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // A window change stores its visible count and its offset back from the newest candle,
        // e.g. total 500 and w.end 480 store 20; a cleared crosshair is stored as -1.
        InsightsChart(
            data,
            asset?.name ?: symbol,
            win,
            remember(visDelegate, backDelegate, total) {
                { w: Win -> visDelegate.intValue = w.visible; backDelegate.intValue = total - w.end }
            },
            crossIdx,
            remember(crossDelegate) { { idx: Int? -> crossDelegate.intValue = idx ?: -1 } },
            layers = ChartLayers(
                ema20 = e20Delegate.value,
                ema50 = e50Delegate.value,
                ema200 = e200Delegate.value,
                bands = bandsDelegate.value
            ),
            height = if (wide) 320.dp else 240.dp
        )
    }
}
