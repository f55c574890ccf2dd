/*
 * Turns a tap on the equity chart into the first equity bar at or after the tapped time and passes
 * it to selCb. The time axis runs from the earlier of the equity and backtest start times to the
 * equity's last time.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import app.ui.*

/** Tap selects the first bar at or after the tapped time; a tap right of the plot clears the selection. */
internal suspend fun PointerInputScope.seekEquity(
    density: Float,
    eqNow: () -> PaperSeries,
    selCb: (Int?) -> Unit,
    btNow: () -> PaperSeries?
) {
    // Taps in the 56·density-pixel strip right of the plot clear the selection.
    detectTapGestures(
        onTap = { e ->
            val plotW = size.width - 56 * density
            val series = eqNow()
            val x = e.x
            if (x > plotW) { selCb(null); return@detectTapGestures }
            val t0 = series.t.first()
            val bt0 = btNow()?.t?.firstOrNull() ?: Long.MAX_VALUE
            val lo = minOf(t0, bt0)
            val hi = series.t.last()
            val target = lo + (e.x / plotW * (hi - lo)).toLong()
            var left = 0; var right = series.size - 1
            while (left < right) {
                val mid = (left + right) / 2
                // This is a lower-bound search. With times 0, 10, 20 and target 12, left ends at
                // index 2.
                if (series.t[mid] < target) left = mid + 1 else right = mid
            }
            selCb(left)
        }
    )
}
