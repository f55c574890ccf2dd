/*
 * Handles taps on the chart. A single tap sets the crosshair to the bar under the finger, and a
 * double tap restores ChartMath.initialWin for the whole total and clears the crosshair with null.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal suspend fun PointerInputScope.insightsChartWinStep(gutter: Dp, total: Int, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>, onWinNow: State<(Win) -> Unit>) {
    // Taps over the gutter are clamped to the plot's right edge before indexing.
    detectTapGestures(onDoubleTap = {
        // Double tap resets the visible window and clears the crosshair
        onWinNow.value.invoke(ChartMath.initialWin(total))
        onCrossNow.value.invoke(null)
    }, onTap = { offset ->
        onCrossNow.value.invoke(
            ChartMath.indexAt(
                offset.x.coerceAtMost(widthPx.floatValue - gutter.toPx()),
                winNow.value,
                widthPx.floatValue - gutter.toPx()
            )
        )
    })
}
