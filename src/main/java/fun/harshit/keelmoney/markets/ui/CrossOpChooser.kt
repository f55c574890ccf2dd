/*
 * Shows one chip per operator, selected when its value equals draft.op; tapping one writes that
 * value into draft.op.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip as chip

/** Chip row of operators: which line is above or below, or a cross. */
@Composable
internal fun CrossOpChooser(draft: CondDraft) {
    val ops = listOf(
        Pair(">", "above"),
        Pair("<", "below"),
        Pair("crosses_above", "crosses above"),
        Pair("crosses_below", "crosses below"),
    )
    // Click lambdas are remembered per draft and value, keeping one handler per chip across
    // recompositions.
    ops.forEach { (value, label) ->
        chip(label, draft.op == value, onClick = remember(
            draft,
            value,
        ) { { selectCrossOp(draft, value) } })
    }
}

private fun selectCrossOp(draft: CondDraft, value: String) {
    draft.op = value
}
