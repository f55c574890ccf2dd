package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Tap handling for the waterfall viz: a tap selects the bar under it, tapping the selected bar clears it.
internal class PlotVizBWaterfallSelection(
    private val n: Int,
    private val selDelegate: MutableIntState,
) {
    companion object {
        /** Maps a tap to a bar index across the chart's width (4dp inset on each side). */
        fun updateSelection(y: PointerInputScope, n: Int, sel: MutableIntState, e: Offset) {
            val w = y.size.width.toFloat()
            // The slot is the width less 4dp of inset on each side, split into n bars. For
            // example, 408px wide at density 1 with n = 4 gives 100px slots, and a tap at x = 254
            // gives (254 - 4) / 100 = bar 2.
            val slot = ((w -
                y.density * 8) / n)
            val i = ((e.x -
                y.density * 4) / slot).toInt()
            // An out-of-range tap or a tap on the selected bar gives -1. With n = 0 the slot is
            // infinite, so taps always clear.
            val s = if (i in 0 until n &&
                i !=
                sel.intValue) i else -1
            sel.intValue = s
        }
    }

    suspend operator fun invoke(y: PointerInputScope) { y.detectTapGestures(onTap = { updateSelection(y, n, selDelegate, it) }) }
}
