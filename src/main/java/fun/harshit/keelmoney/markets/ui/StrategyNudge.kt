package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.ui.geometry.Offset
import app.ui.*

/** Moves a block by a drag amount divided by [d], keeping its other fields. */
internal fun MutableList<GNode>.nudge(node: GNode, dragAmount: Offset, d: Float) {
    val idx = indexOfFirst { it.id == node.id }
    // An id not in the list is ignored. Example: drag (10, -4) with d 2 moves by (5, -2).
    if (idx >= 0) this[idx] = this[idx].with(
        this[idx].x + dragAmount.x / d, this[idx].y + dragAmount.y / d)
}
