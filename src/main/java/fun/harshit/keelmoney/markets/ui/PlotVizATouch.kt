/*
 * Pointer modifier that copies the finger's position into a shared MutableState during each press
 * and consumes mostly horizontal drags, so handlers that check consumption skip them.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs

/**
 * Tracks the pointer position in [st] while pressed; consumes the change once it moves horizontally
 * beyond touch slop and clearly more sideways than vertically (|dx| > 1.7 |dy|).
 */
internal fun Modifier.vizATouch(st: MutableState<Offset>): Modifier =
    pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown()
            // Written on the first down, so a plain tap also updates the state.
            st.value = down.position
            var ev = awaitPointerEvent()
            while (true) {
                val primary = ev.changes.firstOrNull()
                if (primary != null && primary.pressed && !primary.isConsumed) {
                    val pos = primary.position
                    st.value = pos
                    // The offset is measured from the first down, not from the previous event;
                    // e.g. dx=(30,10) passes the ratio test since 30 > 10*1.7 = 17.
                    val dx = pos - down.position
                    if (abs(dx.x) > viewConfiguration.touchSlop &&
                        abs(dx.x) > abs(dx.y) * 1.7f
                    ) {
                        primary.consume()
                    }
                }
                // The loop ends only when no pointer is still pressed, and the state keeps the
                // last position after release.
                if (ev.changes.none { it.pressed }) {
                    break
                }
                ev = awaitPointerEvent()
            }
        }
    }
