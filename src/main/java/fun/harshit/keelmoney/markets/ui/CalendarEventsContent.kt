/*
 * Renders a day-grouped list of economic events, filtered by the shared impact and country states,
 * with a reminder toggle on each event that is not yet past. The impact, country and reminder-set
 * states are MutableStates passed in by the caller, so chip taps and toggles write to them and
 * trigger recomposition. A toggle schedules or cancels a unique WorkManager job for
 * MarketEventWorker, then saves the whole reminder set through MarketsEnv and reports the new
 * state to MarketsIngest.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.AppTheme.ThemedContainer
import app.ui.ComposeHelpers.EmptyState
import app.ui.Dimens
import app.ui.HintLabel
import app.ui.KeyedHandlers as MessageHost
import app.ui.SpacingScale
import app.ui.TouchTargets
import app.ui.labelText
import `fun`.harshit.keelmoney.markets.MarketEventWorker
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.EconEvent
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import java.util.concurrent.TimeUnit

// The theme, spacing and icon names this body reads, on the kit's own model.
private val AppTheme.current get() = current()
private val app.ui.ThemeState.type get() = typography
private val app.ui.ThemeState.warning get() = tertiary
private val SpacingScale.small get() = small()
private val SpacingScale.medium get() = medium()
private val SpacingScale.large get() = large()
private val Dimens.minTouch get() = TouchTargets.minSize
/**
 * Falls back to the Material notifications icon when the kit returns null for that name.
 */
private val AppIcons.reminder get() = getIcon("Bell") ?: Icons.Filled.Notifications

/** Events timeline with a reminder toggle per upcoming event. */
internal class CalendarEventsContent(
    private val impact: MutableState<String>,
    private val cur: MutableState<String>,
    private val ctx: Context,
    private val snack: MessageHost,
    private val reminded: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(items: List<EconEvent>) {
        // Both formatters use the device locale, so day labels such as "Mon 3 Jun" also serve as
        // grouping keys below.
        val tFmtDay = java.text.SimpleDateFormat("EEE d MMM", java.util.Locale.getDefault())
        val tFmtTime = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
        // Captured once per composition, so an event only turns past when the list recomposes.
        val tNow = System.currentTimeMillis()
        // Built from the unfiltered items, so the country chips stay the same when the impact
        // filter hides events.
        val countries = items.map { it.country }.distinct().sorted()
        ThemedContainer {
            CountryFilterOption(cur, countries)(this)
        }
        // Any impact outside this map ranks 0, like Holiday.
        val rank = mapOf("High" to 3, "Medium" to 2, "Low" to 1, "Holiday" to 0)
        // "Low" and any other value give floor 0, which keeps every event. "Medium" gives 2, which
        // keeps High (3) and Medium (2) but drops Low (1) and Holiday (0).
        val floor = when (impact.value) {
            "High" -> 3
            "Medium" -> 2
            else -> 0
        }
        // An empty country value means no country filter.
        val visible = items.filter {
            (rank[it.impact] ?: 0) >= floor && (cur.value.isEmpty() || it.country == cur.value)
        }
        // Execution continues after the empty state, but byDay is then empty, so nothing else is
        // drawn.
        if (visible.isEmpty()) {
            EmptyState(
                title = "Nothing matches",
                message = "Try a wider impact filter.",
                detail = null,
                actionLabel = if (impact.value != "Low") "Show everything" else null,
                onAction = androidx.compose.runtime.remember(impact) { { impact.value = "Low" } },
            )
        }
        // groupBy keeps the order in which each day first appears in visible, so days and events
        // are listed in input order.
        val byDay = visible.groupBy { tFmtDay.format(java.util.Date(it.timeMs)) }
        byDay.forEach { (day, events) ->
            HintLabel(
                day,
                Modifier.padding(top = SpacingScale.small, bottom = SpacingScale.large),
            )
            for (e in events) {
                // An event counts as past only once it is more than 30 minutes old. For an event
                // at 10:00, it is still live at 10:29 and past at 10:31.
                val past = e.timeMs < tNow - 30L * 60 * 1000
                // Keying by id ties each row's remembered click lambda to its event when the list
                // order changes.
                key(e.id) {
                    Row(
                        modifier = Modifier.fillMaxWidth().heightIn(min = Dimens.minTouch),
                        horizontalArrangement = Arrangement.spacedBy(SpacingScale.medium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = tFmtTime.format(java.util.Date(e.timeMs)),
                            modifier = Modifier.widthIn(min = Dimens.minTouch),
                            color = if (past) AppTheme.current.muted else AppTheme.current.text,
                            style = AppTheme.current.type.label.merge(Kit.tabular),
                        )
                        // Low, Holiday and unknown impacts all share the muted badge colour.
                        labelText(
                            badgeColor = when (e.impact) {
                                "High" -> AppTheme.current.negative
                                "Medium" -> AppTheme.current.warning
                                else -> AppTheme.current.muted
                            },
                        )
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = "${e.country}  ${e.title}",
                                color = if (past) AppTheme.current.muted else AppTheme.current.text,
                                maxLines = 2,
                                style = AppTheme.current.type.body,
                            )
                            // Shown if either value is present. A blank one is printed as "-".
                            if (!e.forecast.isBlank() || !e.previous.isBlank()) {
                                Text(
                                    text = "Forecast ${e.forecast.ifBlank { "-" }}  ·  Previous ${e.previous.ifBlank { "-" }}",
                                    color = AppTheme.current.muted,
                                    style = AppTheme.current.type.caption.merge(Kit.tabular),
                                )
                            }
                        }
                        // Events from 0 to 30 minutes old still get a toggle, and scheduling one
                        // then fires at once with the "Already started." text.
                        if (!past) {
                            val on = e.id in reminded.value
                            val cb = androidx.compose.runtime.remember(
                                e,
                                ctx,
                                snack,
                            ) { { calendarPanelToggleReminder(ctx, snack, e, reminded) } }
                            Banner(
                                onClick = cb,
                                label = if (on) "Cancel reminder for ${e.title}" else "Remind me before ${e.title}",
                                color = if (on) AppTheme.current.accent else AppTheme.current.muted,
                                checked = on,
                                icon = AppIcons.reminder,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the event's membership in the reminder set. The job name "mkev-" plus id is used to
     * both enqueue and cancel, so each event has at most one pending job.
     */
    private fun calendarPanelToggleReminder(
        ctx: Context,
        snack: MessageHost,
        e: EconEvent,
        reminded: MutableState<Set<String>>,
    ) {
        // Fire 15 minutes before the event, or right away if that moment has already passed.
        val delay = e.timeMs - 15L * 60 * 1000 - System.currentTimeMillis()
        // Cancelling shows no message, unlike scheduling.
        if (e.id in reminded.value) {
            reminded.value = reminded.value - e.id
            WorkManager.getInstance(ctx).cancelUniqueWork("mkev-" + e.id)
        } else {
            // REPLACE swaps out any pending job with the same name. For an event 60 minutes away
            // the delay is 45 minutes with "In 15 minutes."; at 10 minutes away it is clamped to 0
            // with "Starting soon."
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                "mkev-" + e.id,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(MarketEventWorker::class.java)
                    .setInitialDelay(maxOf(delay, 0L), TimeUnit.MILLISECONDS)
                    .setInputData(
                        workDataOf(
                            "id" to e.id,
                            "title" to "${e.country} ${e.title}",
                            "text" to (if (delay >= 0L) "In 15 minutes." else if (e.timeMs > System.currentTimeMillis()) "Starting soon." else "Already started.") + " Forecast ${e.forecast.ifBlank { "-" }}, previous ${e.previous.ifBlank { "-" }}.",
                        ),
                    )
                    .build(),
            )
            // The set is updated only after the job is enqueued.
            reminded.value = reminded.value + e.id
            snack.registerNamedHandler("I will remind you 15 minutes before.", null, null)
        }
        // Runs after either branch and stores the full set as newline-joined ids. An empty set
        // stores an empty string.
        MarketsEnv.kvPut("mk_remind", reminded.value.joinToString("\n"))
        // Reports the state after the toggle: true when a reminder was just scheduled, false when
        // one was just cancelled.
        MarketsIngest.reminder(e.id, e.id in reminded.value)
    }
}
