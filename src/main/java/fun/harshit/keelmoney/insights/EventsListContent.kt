/*
 * Links the events list pane to state owned by the caller, writing the week toggle and the tapped
 * event id back into the given MutableStates.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.MutableState
import app.sync.SwrState

@Composable
internal fun EventsListContent(
    eventList: SwrState<EventList?>,
    week: MutableState<Boolean>,
    shownId: String?,
    eventId: MutableState<String?>,
    retry: () -> Unit,
    nowMs: LongState,
) {
    EventsListPane(
        eventList = eventList,
        week = week.value,
        onWeekChange = { week.value = it },
        nowMs = nowMs.longValue,
        selectedEventId = shownId,
        onSelect = { eventId.value = it },
        reload = retry,
    )
}
