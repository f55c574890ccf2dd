/*
 * Shows four operator chips, selecting the one equal to draft.op; a tap stores its value in
 * draft.op.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip as chip

/** Chip row of the comparison operators; only sets the draft's op. */
@Composable
internal fun OpChooser(draft: CondDraft) {
    // Plain comparisons use the words "above" and "below", where CrossOpChooser writes ">" and
    // "<".
    val ops = listOf(
        Pair("crosses_above", "crosses above"),
        Pair("crosses_below", "crosses below"),
        Pair("above", "is above"),
        Pair("below", "is below"),
    )
    ops.forEach { (value, label) ->
        chip(label, draft.op == value, onClick = remember(
            draft,
            value,
        ) { { selectOp(draft, value) } })
    }
}

private fun selectOp(draft: CondDraft, op: String) {
    draft.op = op
}
