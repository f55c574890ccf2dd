/*
 * Runs one pinch gesture from the first down until every pointer lifts. Each event with at least
 * two pressed pointers turns the change in their spread into a zoom factor around their centroid,
 * passes it to ChartMath.zoom and consumes the moved pointers.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp

internal suspend fun AwaitPointerEventScope.insightsChartZoom(gutter: Dp, total: Int, onWinNow: State<(Win) -> Unit>, winNow: State<Win>, widthPx: MutableFloatState) {
    // Accepts a down that another handler has already consumed.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        // Only a pinch with at least two fingers zooms
        if (event.changes.count {
             it.pressed
         } >= 2) {
            val currentSize = event.calculateCentroidSize(useCurrent = true)
            val previousSize = event.calculateCentroidSize(useCurrent = false)
            // This is the ratio of current to previous spread, so 120 px over 100 px gives 1.2. A
            // zero spread gives 1, which skips the update.
            val zoom = if (currentSize == 0f || previousSize == 0f) 1f else currentSize / previousSize
            val centroid = event.calculateCentroid(useCurrent = true)
            if (zoom != 1f && centroid != Offset.Unspecified) {
                // Centroid x as a fraction of the plot width, capped at 1 over the gutter.
                val normalizedCenter = (centroid.x / (widthPx.floatValue - gutter.toPx())).coerceIn(0f, 1f)
                onWinNow.value.invoke(ChartMath.zoom(total, winNow.value, zoom, normalizedCenter))
            }
            event.changes.forEach { pointer ->
                val positionChange = pointer.positionChange()
                if (positionChange != Offset.Zero) {
                    pointer.consume()
                }
            }
        }
    } while (event.changes.any { it.pressed })
}
