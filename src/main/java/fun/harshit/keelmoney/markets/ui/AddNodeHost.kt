/*
 * Shows one chip for each node definition whose cat matches the current category, and a click
 * appends a new GNode to the shared list. The category, pan offset, selection and node list are
 * all shared MutableState or snapshot holders passed in from outside. Adding a node selects it and
 * then sets the category to null.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import app.ui.AppTheme.ChipFlowRow as ChipRow
import app.ui.AppTheme.Chip as PillChip
import app.ui.*

class AddNodeHost(
    private val cat: MutableState<String?>,
    private val d: Float,
    private val nodes: SnapshotStateList<GNode>,
    private val pan: MutableState<Offset>,
    private val sel: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        ChipRow {
            for (def in DEFS.filter { it.cat == cat.value }) {
                val dd = def
                PillChip(dd.title, selected = false, onClick = { addNode(nodes, dd, d, pan, sel, cat) })
            }
        }
    }

    companion object {
        private fun panOf(pan: MutableState<Offset>): Offset = pan.value

        private fun setSelected(sel: MutableState<Int?>, id: Int) {
            sel.value = id
        }

        private fun setCategory(cat: MutableState<String?>, value: String?) {
            cat.value = value
        }

        private fun addNode(
            nodes: SnapshotStateList<GNode>,
            def: NDef,
            d: Float,
            pan: MutableState<Offset>,
            sel: MutableState<Int?>,
            cat: MutableState<String?>,
        ) {
            val id = nextId(nodes)
            val type = def.type
            // Place the new block near the visible top-left corner, staggered by its id.
            val f1 = -panOf(pan).x / d + 40f
            val f2 = id % 4 * 20f + f1
            val f3 = -panOf(pan).y / d + 60f
            val f4 = id % 5 * 20f + f3
            // The node starts with empty params and inputs, so the editor shows each parameter's
            // default until the user changes it.
            nodes.add(GNode(id, type, f2, f4, emptyMap(), emptyMap()))
            setSelected(sel, id)
            setCategory(cat, null)
        }
    }
}
