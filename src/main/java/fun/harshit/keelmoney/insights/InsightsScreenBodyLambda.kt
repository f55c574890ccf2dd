/*
 * Renders one Insights page chosen by the shared page index and feeds user actions back into the
 * caller's mutable states rather than handling them locally. Navigation works by writing those
 * states: a choice on the brief sets the symbol or event id first and then switches the index, and
 * the events page shows detail whenever an event id is set. The `wide` flag picks the layout,
 * splitting the technical page into list and chart panes or showing the chart alone with a sheet
 * toggled by `picker`.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LongState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import swr.SwrResource
import app.ui.ListDetailLayout
import app.ui.Pane
import app.ui.contentPadding as spacing

/**
 * Content of the Insights pager: page 0 is the brief, 1 the technical view,
 * 2 the events list/detail and any other page the month view.
 */
@Composable
internal fun InsightsScreenBody(
    analyst: AnalystUi,
    symbolPick: MutableState<String?>,
    page: MutableIntState,
    eventId: MutableState<String?>,
    retry: () -> Unit,
    wide: Boolean,
    asset: Asset,
    symbol: String,
    ivEff: String,
    interval: MutableState<String>,
    picker: MutableState<Boolean>,
    intervals: List<String>,
    assets: List<AssetList.Row>,
    overview: State<SwrResource<Overview>>,
    weekEvents: State<SwrResource<EventList>>,
    nowMs: LongState,
    chart: State<SwrResource<ChartData>>,
    eventList: SwrResource<EventList>,
    week: MutableState<Int>,
    shownId: String?,
    detail: State<SwrResource<EventDetail>>,
    month: State<SwrResource<Month>>,
) {
    when (page.intValue) {
        0 -> {
            // While the week's events have no data, an empty list is passed, so the next-event
            // lookup never receives null.
            val weekEventList = weekEvents.value.data
            val nextEvent = Events.nextImportant(weekEventList?.events ?: emptyList(), nowMs.longValue)
            // Each callback writes its selection before changing the page, so the page that opens
            // already sees the chosen symbol or event.
            BriefPage(
                overview.value,
                nextEvent,
                nowMs.longValue,
                analyst,
                { symbolPick.value = it; page.intValue = 1 },
                { eventId.value = it; page.intValue = 2 },
                retry,
                wide = wide,
            )
        }
        1 -> {
            if (wide) {
                // Side by side: asset list on the left, chart pane on the right.
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(spacing()),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weights split the row about one third list, two thirds chart; only the left
                    // pane pads its start because Row spacing already separates the panes.
                    Pane(Modifier.weight(0.34f).fillMaxHeight().padding(start = spacing())) {
                        AssetPickerLeftPane(assets, symbol) { symbolPick.value = it }
                    }
                    Pane(Modifier.weight(0.66f).fillMaxHeight()) {
                        // The picker callback is empty here because the asset list is always
                        // visible beside the chart.
                        TechnicalPane(
                            asset,
                            symbol,
                            ivEff,
                            { interval.value = it },
                            chart.value,
                            {},
                            retry,
                            wide = true,
                            intervals = intervals,
                        )
                    }
                }
            } else {
                TechnicalPane(
                    asset,
                    symbol,
                    ivEff,
                    { interval.value = it },
                    chart.value,
                    { picker.value = true },
                    retry,
                    intervals = intervals,
                )
                // Picking an asset closes the sheet after setting the symbol; dismissing only
                // closes it.
                if (picker.value) {
                    AssetPickerSheet(
                        assets,
                        symbol,
                        { symbolPick.value = it; picker.value = false },
                        { picker.value = false },
                    )
                }
            }
        }
        // Detail is shown whenever an event id is set, while the list and detail content receive
        // `shownId`.
        2 -> ListDetailLayout(
            eventId.value != null,
            { EventsList(eventList, week, shownId, { eventId.value = it }, retry, nowMs.longValue) },
            { EventDetailContent(shownId, eventList, retry, wide, detail, nowMs) },
            Modifier.fillMaxSize(),
            0.42f,
        )
        else -> MonthPage(month.value, retry, wide = wide)
    }
}
