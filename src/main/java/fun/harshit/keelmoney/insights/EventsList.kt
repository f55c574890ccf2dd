package `fun`.harshit.keelmoney.insights

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import app.sync.SwrState
import app.ui.Spacing
import java.time.Instant

/**
 * The events page's list: the Today / Next 7 days tabs ([week] 0 or 1), freshness, the gate, then
 * the events sorted by time and importance under a title per day, and the footer. A row expands
 * in place (one at a time); its "Open history and details" reports the event id to [onSelect].
 */
@Composable
fun EventsList(
    state: SwrState<EventList>,
    week: MutableState<Int>,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    onRetry: () -> Unit,
    nowMs: Long,
    modifier: Modifier = Modifier,
) {
    val weekView = week.value == 1
    // "" means no row is expanded.
    val expanded = rememberSaveable { mutableStateOf<String?>("") }
    val list = state.data
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "tabs") { EventsListPaneTabsLambda(weekView) { week.value = if (it) 1 else 0 }(this) }
        item(key = "fresh") { EventsListPaneFreshnessLambda(state, list)(this) }
        if (list == null) {
            item(key = "gate") { EventsListPaneGateLambda(state, onRetry)(this) }
        } else {
            val sorted = Events.sorted(list.events)
            if (sorted.isEmpty()) {
                item(key = "none") { EventsListPaneEmptyLambda(weekView)(this) }
            }
            // The day is the IST date of the event's time, else the date it was listed under.
            sorted.groupBy { e -> e.timeMs?.let { Instant.ofEpochMilli(it).atZone(IST).toLocalDate().toString() } ?: e.dateIso?.take(10) }
                .forEach { (day, events) ->
                    if (day != null) {
                        item(key = "day$day") { EventsListPaneDayLambda(day)(this) }
                    }
                    for (event in events) {
                        item(key = "e_" + event.id + "_" + event.timeMs) {
                            AnimatedVisibility(true) { EventRowLambda(event, nowMs, selectedId, expanded, onSelect)(this) }
                        }
                    }
                }
        }
        item(key = "footer") { AnimatedVisibility(true) { InsightsFooterLambda(list)(this) } }
    }
}

/** Loading, error and retry for a resource with nothing else to show yet. */
@Composable
internal fun <T> LoadGate(state: SwrState<T>, onRetry: () -> Unit) = ResourceGate(state, onRetry) {}
