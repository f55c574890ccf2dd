/*
 * Draws the economic-release calendar as a scrollable list and a detail pane for one release, both
 * built as keyed LazyColumn items over SwrState data. EventsListPane sorts the events, optionally
 * groups them under day headers, and renders each as an EventRow; tapping a row expands its
 * extras, and the open action hands the EventItem back to the caller. EventDetailPane shows a
 * header from either the loaded detail or the list item, then adds live, history,
 * above/below-forecast, conditional and India-link sections only when their data is non-empty.
 * While either state has no data, a LoadGate with a retry callback stands in for the body.
 * FigureRow, FigCell and the small helpers are shared by both panes so figures, tones and tabular
 * digits look the same everywhere.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sync.SwrState
import app.ui.actionButton as ActionButton
import app.ui.AppShapes
import app.ui.ButtonVariant as ButtonStyle
import app.ui.AppTheme.ClickableCard as SectionCard
import app.ui.Sizes
import app.ui.ContinuousCornerShape
import app.ui.Spacing
import app.ui.AppTheme.current as appTheme
import app.ui.ComposeHelpers.getThemeColors as appType
import app.ui.ComposeHelpers.tabularStyle
import java.time.Instant
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

/**
 * Events section of the Insights screen: the upcoming-release list and the per-event detail pane.
 */

/** Tabular-figure text style, merged into numeric text so figures line up. */
internal fun getTab(): TextStyle = tabularStyle()

@Composable
internal fun BeatMissCard(detail: EventDetail) {
    /** Largest magnitude in one half of the paired bars, so both read on one common scale. */
    fun peakOf(
        keys: List<String>, beat: Map<String, Double>, miss: Map<String, Double>, bp: Boolean,
    ): Double = max(
        0.01,
        keys.filter { Fmt.isBp(it) == bp }
            .maxOfOrNull { max(abs(beat[it] ?: 0.0), abs(miss[it] ?: 0.0)) } ?: 0.0,
    )

    // The first two maps hold per-key reaction values for releases above and below forecast; the
    // counts pair supplies the legend numbers.
    val (beat, miss, counts) = Events.beatMiss(detail.event.observed, detail.history)
    // Keys in Fmt.reactionKeys keep that list's order, and only those present in either map are
    // drawn.
    val known = Fmt.reactionKeys.filter { beat.containsKey(it) || miss.containsKey(it) }
    val extra = (beat.keys + miss.keys).filter { it !in Fmt.reactionKeys }
    // Unlisted keys come first, sorted alphabetically, then the listed ones, so the fixed keys
    // always sit at the bottom in their canonical order.
    val keys = extra.sorted() + known
    if (keys.isEmpty()) return
    // Keys ending in "_bp" (before any "_1d") get their own scale, separate from the other keys,
    // so the two unit kinds never share a peak. peakOf never returns less than 0.01, so the bar
    // division below cannot divide by zero.
    val pctPeak = peakOf(keys, beat, miss, false)
    // Each peak is the largest absolute value in its half, so every bar fraction stays at or below
    // 1. For example, beat 0.4 and miss -0.8 on one key give a peak of 0.8, a half-width beat bar
    // and a full-width miss bar. A half with no keys falls back to 0.01 but then has no bar to
    // scale.
    val bpPeak = peakOf(keys, beat, miss, true)
    // Falls back to the primary and secondary chart colours when the palette has fewer than two
    // entries.
    val beatColor = appTheme().chartPalette.getOrNull(0) ?: appTheme().chartPrimary
    val missColor = appTheme().chartPalette.getOrNull(1) ?: appTheme().chartSecondary
    val gridColor = appTheme().gridLine
    SectionCard {
        Text(
            "Above vs below forecast",
            color = appTheme().text,
            style = appType().bodySmall.copy(fontWeight = FontWeight.SemiBold),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            LegendDot(beatColor, "Above (${counts.first})")
            LegendDot(missColor, "Below (${counts.second})")
        }
        for (key in keys) {
            // A key present in only one map still gets both bars; the missing side counts as 0 and
            // draws an empty track.
            val peak = if (Fmt.isBp(key)) bpPeak else pctPeak
            Text(key, color = appTheme().textMuted, style = appType().label)
            for ((values, color) in listOf(beat to beatColor, miss to missColor)) {
                // The grid-coloured track spans the full width, and the coloured inner box covers
                // the value's fraction of it.
                Box(Modifier.fillMaxWidth().height(Spacing.xs).background(gridColor)) {
                    Box(
                        Modifier.fillMaxWidth((abs(values[key] ?: 0.0) / peak).toFloat())
                            .height(Spacing.xs)
                            .background(color),
                    )
                }
            }
        }
    }
}

@Composable
internal fun ConditionalCard(c: Conditional, wide: Boolean) {
    SectionCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            Text(
                c.condition,
                Modifier.weight(1f),
                color = appTheme().text,
                style = appType().body.copy(fontWeight = FontWeight.SemiBold),
            )
            // A null count reads "cases not given", 1 reads "1 case", and 5 reads "5 cases".
            val cases = c.n?.let { if (it == 1) "1 case" else "$it cases" } ?: "cases not given"
            // The pill is neutral only when a count exists and Fmt.weak rejects it; a missing
            // count always warns, even if the weak-evidence note below is not shown.
            TonePill(cases, if (!Fmt.weak(c.n) && c.n != null) Tone.Neutral else Tone.Warn)
        }
        // The note depends on Fmt.weak alone, so it can differ from the pill's tone when n is
        // null.
        if (Fmt.weak(c.n)) {
            Text(
                "Weak evidence: too few cases to rely on.",
                Modifier.padding(top = Spacing.xs),
                color = appTheme().accent,
                style = appType().caption,
            )
        }
        Spacer(Modifier.height(Spacing.sm))
        // Wide layouts lay the average reactions out in 7 columns, narrow ones in 4.
        ReactionGrid(c.avg, columns = if (wide) 7 else 4)
    }
}

@Composable
fun CountryTag(code: String?) {
    // A null or blank code draws nothing, so callers can pass the country through unchecked.
    if (code == null || code.isBlank()) return
    // Uppercasing uses Locale.ROOT so the device language cannot change the letters, and only the
    // first three are kept: "gbr" becomes "GBR" and "united" becomes "UNI".
    val label = code.uppercase(Locale.ROOT).take(3)
    val theme = appTheme()
    // Raised surface level.
    val fill = when (2.coerceIn(0, 2)) {
        0 -> theme.surface
        1 -> if (theme.dark) theme.surfaceTint else theme.surface
        else -> if (theme.dark) lerp(theme.surfaceTint, theme.text, 0.065f) else theme.surfaceRaised
    }
    Text(
        label,
        Modifier.background(fill, AppShapes.pill)
            .padding(horizontal = Spacing.xs, vertical = Spacing.xxs),
        color = theme.text,
        softWrap = false,
        maxLines = 1,
        style = appType().label.merge(getTab()),
    )
}

@Composable
internal fun DetailHeader(e: EventItem, nowMs: Long) {
    // Computed once here for the pill below; FigureRow computes its own copy for the Actual cell's
    // tone.
    val s = Events.surprise(e.actual, e.forecast, e.previous, e.unit, e.forecastDerived)
    SectionCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ImportanceMark(e.importance)
            CountryTag(e.country)
            // Missing parts are dropped before joining, so an event with only a time shows just
            // that time with " IST" and no stray comma.
            Text(
                listOfNotNull(Fmt.dayLabel(e.dateIso), e.timeLabel?.let { "$it IST" }).joinToString(", "),
                Modifier.weight(1f),
                color = appTheme().textMuted,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = appType().bodySmall.merge(getTab()),
            )
        }
        Text(e.title, Modifier.padding(top = Spacing.xs), color = appTheme().text, style = appType().title)
        Column(Modifier.padding(top = Spacing.sm)) {
            FigureRow(e, nowMs)
        }
        // The consensus line appears only when there is no raw forecast or the forecast is
        // derived, which are the same cases where FigureRow shows "n/a" or labels the cell
        // "Estimate".
        if (e.forecast?.raw == null || e.forecastDerived) {
            Text(
                Fmt.consensusLine(e.forecast, e.previous, e.unit, e.forecastDerived),
                Modifier.padding(top = Spacing.xs),
                color = appTheme().textMuted,
                style = appType().caption,
            )
        }
        // No pill is drawn when Events.surprise returns null.
        if (s != null) {
            Row(Modifier.padding(top = Spacing.xs)) {
                TonePill(s.label, s.tone)
            }
        }
        Text(
            Events.remindersText(e.reminders),
            Modifier.padding(top = Spacing.xs),
            color = appTheme().textMuted,
            style = appType().caption,
        )
    }
}

@Composable
fun EventDetailPane(
    eventId: String,
    state: SwrState<EventDetail>,
    item: EventItem?,
    nowMs: Long,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
) {
    val detail = state.data
    // Falling back to the list item lets the header render at once while the detail request is
    // still loading.
    val event = detail?.event ?: item
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // Every item has a fixed key so LazyColumn keeps scroll position and item state across
        // refreshes.
        item(key = "fresh") { FreshnessLine(state, detail?.meta?.dataAsOf) }
        if (event != null) {
            item(key = "head") { DetailHeader(event, nowMs) }
        }
        // Without detail data, the gate replaces every section below the header and offers retry.
        if (detail == null) {
            item(key = "gate") { LoadGate(state, onRetry) }
        } else {
            if (detail.live.isNotEmpty()) {
                item(key = "live") { LiveStrip(detail.live) }
            }
            // The lambda helpers return item content and are invoked with this item scope as their
            // receiver.
            item(key = "pb") { EventDetailPaneCardLambda(detail)(this) }
            // All three history-based sections depend on past releases, so they appear or vanish
            // together.
            if (detail.history.isNotEmpty()) {
                item(key = "ht") { EventDetailPanePastReleasesLambda(detail)(this) }
                item(key = "hist") { EventDetailPaneHistoryLambda(detail, wide)(this) }
                item(key = "bm") { EventDetailPaneBeatMissLambda(detail)(this) }
            }
            if (detail.conditional.isNotEmpty()) {
                item(key = "ct") {
                    Text("Given what was flagging today", color = appTheme().textMuted, style = appType().bodySmall)
                }
                // Keys come from list position, giving c0, c1 and so on, so reordering the
                // conditionals changes which key holds which card.
                detail.conditional.forEachIndexed { index, conditional ->
                    item(key = "c$index") { EventDetailPaneConditionalLambda(conditional, wide)(this) }
                }
            }
            // India lines draw on history, the observed reactions and the playbook, so this
            // section can appear even when history is empty.
            val lines = Events.indiaLines(detail.history, detail.event.observed, detail.event.playbook)
            if (lines.isNotEmpty()) {
                item(key = "it") {
                    Text("India link", color = appTheme().textMuted, style = appType().bodySmall)
                }
                item(key = "india") {
                    SectionCard {
                        for (line in lines) Text(line, color = appTheme().text, style = appType().bodySmall)
                    }
                }
            }
            // The notice depends only on history and conditionals, so it still shows alongside
            // live or India-link sections.
            if (detail.history.isEmpty() && detail.conditional.isEmpty()) {
                item(key = "nohist") {
                    Text(
                        "No published history for this event yet, so the panel carries the figures only.",
                        color = appTheme().textMuted,
                        style = appType().caption,
                    )
                }
            }
        }
        item(key = "footer") {
            Text(
                "Prior-event deltas use published vintages only.",
                color = appTheme().textMuted,
                style = appType().caption,
            )
        }
    }
}

@Composable
internal fun EventExtras(item: EventItem, onOpen: () -> Unit) {
    Hairline(Modifier.padding(top = Spacing.xs))
    Text(
        "Usually what happens",
        color = appTheme().text,
        style = appType().bodySmall.copy(fontWeight = FontWeight.SemiBold),
    )
    // PlaybookLines also ignores null, but this branch adds a visible fallback text instead of
    // leaving a gap.
    if (item.playbook == null) {
        Text("No textbook note for this event.", color = appTheme().textMuted, style = appType().bodySmall)
    } else {
        PlaybookLines(item.playbook)
    }
    Text(
        "A textbook expectation, not a prediction. It depends on what the market had already priced in.",
        color = appTheme().textMuted,
        style = appType().caption,
    )
    val observed = item.observed
    // Reaction grids need at least one non-empty map; an empty observed block falls through to the
    // count-only line.
    if (observed != null && (observed.beat.isNotEmpty() || observed.miss.isNotEmpty())) {
        // The release count is appended only when known, for example "What we observed (12
        // releases)".
        Text(
            "What we observed" + (observed.n?.let { " ($it releases)" } ?: ""),
            color = appTheme().text,
            style = appType().bodySmall.copy(fontWeight = FontWeight.SemiBold),
        )
        if (observed.beat.isNotEmpty()) {
            Text(
                "Above forecast" + (observed.beatN?.let { ", $it cases" } ?: ""),
                color = appTheme().textMuted,
                style = appType().label,
            )
            ReactionGrid(observed.beat)
        }
        if (observed.miss.isNotEmpty()) {
            Text(
                "Below forecast" + (observed.missN?.let { ", $it cases" } ?: ""),
                color = appTheme().textMuted,
                style = appType().label,
            )
            ReactionGrid(observed.miss)
        }
    } else if (observed?.n != null) {
        Text(
            "Observed so far: ${observed.n} releases, too few to average.",
            color = appTheme().textMuted,
            style = appType().caption,
        )
    }
    // The open button is always last, whatever data was present above it.
    ActionButton("Open history and details", onOpen, Modifier.fillMaxWidth(), ButtonStyle.Tonal)
}

@Composable
fun EventRow(
    item: EventItem,
    nowMs: Long,
    expanded: Boolean,
    highlighted: Boolean,
    onClick: () -> Unit,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Spoken summary of the whole row for accessibility services.
    val description = buildString {
        // Optional parts are skipped rather than read as blanks, giving text like "title,
        // importance, country, time IST. consensus. Actual x. countdown. reminders".
        append(item.title + ", " + Fmt.importanceLabel(item.importance))
        item.country?.let { append(", $it") }
        item.timeLabel?.let { append(", $it IST") }
        append(". " + Fmt.consensusLine(item.forecast, item.previous, item.unit, item.forecastDerived) + ". ")
        Fmt.fig(item.actual, item.unit)?.let { append("Actual $it. ") }
        append(Events.countdown(nowMs, item)).append(". " + Events.remindersText(item.reminders))
    }
    val rowModifier = if (highlighted) {
        val theme = appTheme()
        // Raised surface level.
        val fill = when (2.coerceIn(0, 2)) {
            0 -> theme.surface
            1 -> if (theme.dark) theme.surfaceTint else theme.surface
            else -> if (theme.dark) lerp(theme.surfaceTint, theme.text, 0.065f) else theme.surfaceRaised
        }
        // The highlight shape follows the corner-style setting: a 14 dp continuous corner when it
        // is "continuous", otherwise the standard card shape.
        modifier.background(
            fill,
            if (theme.settings.cornerStyle == "continuous") ContinuousCornerShape(14.dp) else AppShapes.card(),
        )
    } else {
        modifier
    }
    // The spoken description is built here and handed to the row content together with the
    // expanded flag.
    SectionCard(rowModifier, onClick) { EventRowContentLambda(description, expanded, item, nowMs, onOpen)(this) }
}

@Composable
fun EventsListPane(
    state: SwrState<EventList>,
    showAll: Boolean,
    onRangeChange: (Boolean) -> Unit,
    nowMs: Long,
    selectedId: String?,
    onOpen: (EventItem) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the key of the single expanded row, with an empty string meaning none;
    // rememberSaveable keeps it across configuration changes.
    var expandedKey by rememberSaveable { mutableStateOf("") }
    val list = state.data
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        item(key = "range") {
            ActionButton(
                if (showAll) "This week only" else "See all upcoming",
                { onRangeChange(!showAll) },
                Modifier.fillMaxWidth(),
                ButtonStyle.Tonal,
            )
        }
        item(key = "fresh") { FreshnessLine(state, list?.meta?.dataAsOf) }
        if (list == null) {
            item(key = "gate") { LoadGate(state, onRetry) }
        } else {
            // Rows and day headers both follow this sorted order, while the footer counts the raw
            // list.
            val sorted = Events.sorted(list.events)
            // The empty message matches the range: the full-horizon text when showAll is set, the
            // weekly text otherwise.
            if (sorted.isEmpty()) {
                item(key = "none") {
                    Text(
                        if (showAll) "No releases inside this horizon" else "Nothing flagged this week",
                        color = appTheme().textMuted,
                        style = appType().bodySmall,
                    )
                }
            }
            var lastDay: String? = null
            for (event in sorted) {
                // Timed events get their calendar day in IST from the epoch milliseconds; others
                // fall back to the first ten characters of dateIso.
                val day = event.timeMs?.let {
                    Instant.ofEpochMilli(it).atZone(IST).toLocalDate().toString()
                } ?: event.dateIso?.take(10)
                // Day headers only in the full-range view.
                if (showAll && day != null && day != lastDay) {
                    item(key = "day$day") {
                        Text(Fmt.dayLabel(day) ?: day, color = appTheme().textMuted, style = appType().label)
                    }
                    lastDay = day
                }
                // The key joins id and timeMs, so one event id listed at two times gives two
                // distinct rows.
                item(key = "e_" + event.id + "_" + event.timeMs) {
                    val rowId = event.id
                    // Expansion uses the id-plus-time key, while highlighting compares only the
                    // id, so every row for the selected id is highlighted.
                    val rowKey = rowId + "_" + event.timeMs
                    EventRow(
                        event,
                        nowMs,
                        expanded = expandedKey == rowKey,
                        highlighted = rowId == selectedId,
                        onClick = { expandedKey = if (expandedKey == rowKey) "" else rowKey },
                        onOpen = { onOpen(event) },
                    )
                }
            }
        }
        item(key = "footer") {
            // The footer is empty while no list has loaded.
            Text(
                list?.let { "${it.events.size} releases" } ?: "",
                color = appTheme().textMuted,
                style = appType().caption,
            )
        }
    }
}

@Composable
private fun FigCell(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    tone: Tone = Tone.Neutral,
    emphasized: Boolean = false,
) {
    Column(modifier) {
        Text(
            label,
            color = appTheme().textMuted,
            softWrap = false,
            maxLines = 1,
            style = appType().label,
        )
        // A null value shows an em dash so the column keeps its height.
        Text(
            value ?: "\u2014",
            color = if (tone == Tone.Neutral) {
                if (emphasized) appTheme().text else appTheme().textMuted
            } else {
                toneColor(tone)
            },
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = appType().body.merge(getTab()),
        )
    }
}

@Composable
fun FigureRow(item: EventItem, nowMs: Long, modifier: Modifier = Modifier) {
    val surprise = Events.surprise(item.actual, item.forecast, item.previous, item.unit, item.forecastDerived)
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // The three figure cells weigh 1 each and the status column 1.5, so status gets a third of
        // the width left after spacing (1.5 of 4.5).
        FigCell("Previous", Fmt.fig(item.previous, item.unit), Modifier.weight(1f))
        FigCell(
            if (item.forecastDerived) "Estimate" else "Forecast",
            if (item.forecast?.raw != null) Fmt.fig(item.forecast, item.unit) else "n/a",
            Modifier.weight(1f),
        )
        // Only the Actual cell is emphasized and coloured by the surprise tone, and it stays
        // neutral when there is no surprise.
        FigCell(
            "Actual",
            Fmt.fig(item.actual, item.unit),
            Modifier.weight(1f),
            surprise?.tone ?: Tone.Neutral,
            true,
        )
        val released = Events.released(item)
        Column(Modifier.weight(1.5f), horizontalAlignment = Alignment.End) {
            Text(
                if (released) "Status" else "Starts",
                color = appTheme().textMuted,
                maxLines = 1,
                style = appType().label,
            )
            // The countdown uses the accent colour before release and muted text after, and may
            // wrap to two lines.
            Text(
                Events.countdown(nowMs, item),
                color = if (released) appTheme().textMuted else appTheme().accent,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = appType().body.merge(getTab()),
            )
        }
    }
}

@Composable
internal fun HistoryCard(rows: List<HistoryRow>, unit: String?, wide: Boolean) {
    // The toggle survives configuration changes; collapsed, only the first six rows are passed in
    // as shown rows.
    val showAll = rememberSaveable { mutableStateOf(false) }
    val shown = if (showAll.value) rows else rows.take(6)
    // Both the trimmed and the full lists go to the content so it can flip the toggle and show how
    // many rows are hidden.
    SectionCard { HistoryCardLambda(shown, rows, showAll, unit, wide)(this) }
}

@Composable
private fun Labeled(label: String, text: String) {
    Column {
        Text(label, color = appTheme().textMuted, style = appType().label)
        Text(text, color = appTheme().text, style = appType().bodySmall)
    }
}

@Composable
private fun LegendDot(color: Color, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A pill-shaped square of Sizes.dot draws the colour swatch.
        Box(Modifier.size(Sizes.dot).background(color, AppShapes.pill))
        Text(label, color = appTheme().textMuted, maxLines = 1, style = appType().caption)
    }
}

@Composable
internal fun LiveStrip(live: List<LiveReaction>) {
    SectionCard { LiveStripLambda(live)(this) }
}

@Composable
internal fun PlaybookLines(playbook: Playbook?) {
    // With a null playbook nothing is emitted, and a playbook whose three fields are all null
    // draws an empty column.
    if (playbook == null) return
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        playbook.above?.let { Labeled("If it comes above forecast", it) }
        playbook.below?.let { Labeled("If it comes below forecast", it) }
        playbook.indiaLink?.let { Labeled("India link", it) }
    }
}

/**
 * With a raw forecast the line reads "Forecast" plus the formatted figure; otherwise it shows the
 * previous figure, or "n/a" when that is missing, followed by "(no consensus)".
 */
fun figureCompare(row: HistoryRow, unit: String?): String =
    if (row.forecast?.raw != null) {
        "Forecast " + Fmt.fig(row.forecast, unit)
    } else {
        "Previous " + (Fmt.fig(row.previous, unit) ?: "n/a") + " (no consensus)"
    }
