package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/** Map a tap x to a candle index via the current slot and pan, then fire [selCb]. */
@Suppress("FunctionName")
suspend fun PointerInputScope.CandleChartSelectCandle(
    mNow: State<Int>,
    fromNow: State<Int>,
    selCb: State<(Int?) -> Unit>,
) {
    detectTapGestures(onTap = { offset ->
        val slot = (size.width - density * 56) / mNow.value
        val i = fromNow.value + (offset.x / slot).toInt()
        // Taps outside the visible candles clear the selection
        selCb.value(if (i < mNow.value + fromNow.value && fromNow.value <= i) i else null)
    })
}
