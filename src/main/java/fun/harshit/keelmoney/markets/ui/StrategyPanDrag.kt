package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui.*

/** Adds every background drag to the canvas pan offset. */
internal suspend fun PointerInputScope.detectPanDrag(
    pan: MutableState<Offset>
) = detectDragGestures { _, dragAmount -> pan.value = pan.value + dragAmount }
