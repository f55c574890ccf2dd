package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui.*

/** Pan-to-scroll: drag the candle chart to move the visible range. Whole bars are
 *  passed to panCb; the fractional rest carries over to the next drag event. */
internal suspend fun PointerInputScope.panCandleChart(
    density: Float,
    toNow: () -> Int,
    fromNow: () -> Int,
    panCb: (Int) -> Unit
) {
    var carry = 0f
    detectHorizontalDragGestures(onDragEnd = { carry = 0f }, onDragCancel = { carry = 0f }) { change, dragAmount ->
        change.consume()
        // 56 dp at the right edge is excluded, so drag distance is scaled against the plot width
        // only.
        val plotW = size.width - 56 * density
        // Clamped to at least one bar so perBar never divides by zero.
        val span = (toNow() - fromNow()).coerceAtLeast(1)
        val perBar = plotW / span
        carry += dragAmount / perBar
        // toInt truncates toward zero. With perBar 10 px, a 25 px drag sends 2 bars and keeps 0.5
        // for the next event.
        val whole = carry.toInt()
        if (whole != 0) {
            panCb(whole)
            carry -= whole
        }
    }
}
