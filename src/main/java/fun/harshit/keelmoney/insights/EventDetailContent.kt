/*
 * Shows an empty-state prompt until an event is chosen, then the detail pane for that event with
 * its loaded detail state.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.State
import app.sync.SwrState
import app.ui.AppIcons
import app.ui.ComposeHelpers.ListEmptyState

@Composable
internal fun EventDetailContent(
    shownId: String?,
    eventList: SwrState<EventList?>,
    retry: () -> Unit,
    wide: Boolean,
    detail: State<SwrState<EventDetail>>,
    nowMs: LongState,
) {
    if (shownId == null) {
        ListEmptyState(
            title = "Pick an event",
            message = "Its past releases and market reactions show here.",
            icon = AppIcons.Event,
        )
    } else {
        EventDetailPane(
            eventId = shownId,
            state = detail.value,
            item = eventList.value?.events?.firstOrNull { it.id == shownId },
            nowMs = nowMs.longValue,
            onRetry = retry,
            wide = wide,
        )
    }
}
