package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

/**
 * Drag to pan. The horizontal drag distance is turned into whole candles
 * using the width of one candle slot, and each whole step goes to [panCb].
 * The leftover fraction carries over between drag events and is reset
 * when a drag ends or is cancelled.
 */
@Suppress("FunctionName")
suspend fun PointerInputScope.CandleChartPanLoop(
    mNow: State<Int>,
    panCb: State<(Int) -> Unit>,
) {
    // A shared Ref lets all three callbacks update the same leftover across drag events.
    val carry = Ref.FloatRef()
    val onEnd = { resetPanAccumulator(carry) }
    val onCancel = { resetPanAccumulatorOnCancel(carry) }
    val onDrag = { change: PointerInputChange, dx: Float -> panCandles(this, carry, mNow, panCb, change, dx) }
    detectHorizontalDragGestures(onDragEnd = onEnd, onDragCancel = onCancel, onHorizontalDrag = onDrag)
}

@Suppress("NOTHING_TO_INLINE")
private fun resetPanAccumulator(carry: Ref.FloatRef) {
    carry.element = 0f
}

@Suppress("NOTHING_TO_INLINE")
private fun resetPanAccumulatorOnCancel(carry: Ref.FloatRef) {
    carry.element = 0f
}

@Suppress("NOTHING_TO_INLINE")
private fun panCandles(
    scope: PointerInputScope,
    carry: Ref.FloatRef,
    mNow: State<Int>,
    panCb: State<(Int) -> Unit>,
    change: PointerInputChange,
    dx: Float,
) {
    // Consumed so other gesture handlers don't also act on this drag.
    change.consume()
    val slot = (scope.size.width - scope.density * 56) /
        mNow.value.toFloat()
    // With 111 px slots, a 250 px drag adds 2.25: panCb gets 2 and 0.25 is kept.
    carry.element += dx / slot
    // toInt truncates toward zero, so left and right drags both step only on whole candles.
    val i = carry.element.toInt()
    if (i != 0) {
        panCb.value(i)
        carry.element -= i.toFloat()
    }
}
