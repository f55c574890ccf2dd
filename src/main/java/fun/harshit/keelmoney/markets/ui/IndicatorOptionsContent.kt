/*
 * Builds the overflow menu for one indicator instance. Instances with parameters get an edit entry
 * that passes the index and list to the shared edit-state helper. Every instance gets a remove
 * entry that sends the filtered list through onChange and offers an undo.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import app.ui.ActionParams
import app.ui.MessageBannerState
import app.ui.OverflowMenu
import `fun`.harshit.keelmoney.markets.ui.startEdit as indicatorManagerStartEdit

@Composable
internal fun IndicatorOptionsContent(
    inst: Inst,
    index: Int,
    insts: List<Inst>,
    onChange: (List<Inst>) -> Unit,
    undo: MessageBannerState,
    editIdx: MutableIntState,
    draft: MutableState<List<String>>,
    mode: MutableState<String>,
) {
    fun emitChange(list: List<Inst>) = onChange(list)
    fun startEdit(idx: Int, list: List<Inst>) { indicatorManagerStartEdit(editIdx, draft, mode, idx, list) }

    fun removeInstance(idx: Int) {
        val f = insts.filterIndexed { i, _ -> i != idx }
        emitChange(f)
        // Undo re-sends the captured insts list, which restores the removed instance at its
        // original position.
        undo.showMessage("Removed ${Indicators.label(inst)}") { emitChange(insts) }
    }

    val opts = buildList {
        // Only indicators with parameters get an edit entry.
        if (inst.params.isNotEmpty()) add(ActionParams("Edit settings", { startEdit(index, insts) }))
        add(ActionParams("Remove", { removeInstance(index) }, true))
    }
    OverflowMenu(opts, contentDescription = "Options for ${Indicators.label(inst)}")
}
