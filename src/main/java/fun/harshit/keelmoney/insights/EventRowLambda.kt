/*
 * Wraps one EventItem as a composable call that renders EventRow, deriving its expanded and
 * highlighted flags from the shared expanded id and from selectedId. Taps write to the shared
 * state, and opening reports the item's id through onSelect.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EventRowLambda(
    private val item: EventItem,
    private val nowMs: Long,
    private val selectedId: String?,
    private val expanded: MutableState<String?>,
    private val onSelect: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Only one id is held in expanded at a time, so expanding this row collapses whichever row
        // was expanded before.
        val isExpanded = expanded.value == item.id
        val isSelected = selectedId == item.id
        EventRow(
            item = item,
            nowMs = nowMs,
            expanded = isExpanded,
            highlighted = isSelected,
            // Tapping the expanded row again collapses it ("" means nothing expanded)
            onClick = { expanded.value = if (expanded.value == item.id) "" else item.id },
            onOpen = { onSelect(item.id) }
        )
    }
}
