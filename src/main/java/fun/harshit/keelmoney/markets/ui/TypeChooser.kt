package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip as chip

/** Chip row to switch the condition type; picking one resets the op and, for price, seeds an empty value with the last price. */
@Composable
internal fun TypeChooser(draft: CondDraft, last: Double) {
    TYPES.forEach { (value, label) ->
        val selected = draft.type == value
        // Keyed on last as well, so the lambda is rebuilt when the price moves and never seeds a
        // stale value.
        chip(label, selected, onClick = remember(
            draft,
            value,
            last,
        ) { { selectType(draft, value, last) } })
    }
}

private fun selectType(draft: CondDraft, type: String, last: Double) {
    draft.type = type
    // The op is reset on every switch so one type's op never carries over; "price" and unknown
    // types get "crosses_above".
    draft.op = when (type) {
        "ind" -> ">"
        "pct_change" -> ">="
        else -> "crosses_above"
    }
    // Only a blank value is seeded, and only when last is positive, so typed input is never
    // overwritten.
    if (type == "price" && draft.value.isBlank() && last > 0) draft.value = fmtNum(last)
}
