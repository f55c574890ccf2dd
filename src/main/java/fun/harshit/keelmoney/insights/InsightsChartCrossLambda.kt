/*
 * Turns a long press followed by a drag into crosshair moves: each pointer x is clamped to the
 * plot width (full width minus the gutter) and mapped by ChartMath.indexAt to a bar index in the
 * current window, which is handed to the callback.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

internal suspend fun PointerInputScope.insightsChartCross(gutter: Dp, winNow: State<Win>, widthPx: MutableFloatState, onCrossNow: State<(Int?) -> Unit>) {
    // State values are read at each event, so a gesture running across recompositions uses the
    // latest window, width and callback.
    detectDragGesturesAfterLongPress(onDragStart = { offset ->
        onCrossNow.value.invoke(
            ChartMath.indexAt(
                offset.x.coerceAtMost(widthPx.floatValue - gutter.toPx()),
                winNow.value,
                widthPx.floatValue - gutter.toPx()
            )
        )
    }, onDrag = { change, _ ->
        change.consume()
        // Keep the crosshair inside the plot area while dragging
        onCrossNow.value.invoke(
            ChartMath.indexAt(
                change.position.x.coerceIn(0f, widthPx.floatValue - gutter.toPx()),
                winNow.value,
                widthPx.floatValue - gutter.toPx()
            )
        )
    })
}
