/*
 * Pans the visible window with horizontal drags by turning pixel movement into a number of bars
 * and passing ChartMath.pan's result to the window callback.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal suspend fun PointerInputScope.insightsChartPan(gutter: Dp, total: Int, winNow: State<Win>, widthPx: MutableFloatState, onWinNow: State<(Win) -> Unit>) {
    detectHorizontalDragGestures { change, dragAmount ->
        change.consume()
        val plotWidth = widthPx.floatValue - gutter.toPx()
        // Width in pixels of one visible bar
        val perBar = plotWidth / winNow.value.visible.coerceAtLeast(1)
        // With a 300 px plot and 10 visible bars, each bar is 30 px, so a 60 px rightward drag
        // pans by -2 bars.
        onWinNow.value.invoke(ChartMath.pan(total, winNow.value, -dragAmount / perBar))
    }
}
