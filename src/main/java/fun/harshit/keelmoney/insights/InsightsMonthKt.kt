/*
 * Renders one month of insights as a scrolling list. MonthPage casts the state's value to Month
 * and always shows a freshness line first and a footer last. Between them it shows either a gate,
 * when there is no month, or a date heading, a regime timeline, best and worst asset lists,
 * optional events, levels and studies. LineList draws each titled card of rows with an optional
 * formatted value. RegimeStrip groups the daily timeline through MonthMath into proportional
 * colored bars, end dates and one chip per regime, and regimeColor picks each regime's color.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.sync.SwrState
import app.ui.AppTheme as AppPalette
import app.ui.AppShapes
import app.ui.Dimens
import app.ui.AppTheme
import app.ui.SpacingScale
import app.ui.TextLabel

@Composable
fun MonthPage(state: SwrState<*>, onRetry: () -> Unit, modifier: Modifier = Modifier, wide: Boolean = false) {
    // The cast throws ClassCastException if the value is non-null but not a Month; a null value
    // yields null and routes the page to the gate branch.
    val month = state.value as Month?
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            SpacingScale.spacingLarge,
            SpacingScale.spacingMedium,
            SpacingScale.spacingLarge,
            SpacingScale.spacingMedium,
        ),
        verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingMedium),
    ) {
        item(key = "fresh") {
            // This item renders even when no month is loaded, in which case the data-as-of
            // argument is null.
            FreshnessLine(state, month?.meta?.dataAsOf)
        }
        if (month == null) {
            item(key = "gate") {
                // When month is null, the gate is the only item between the freshness line and the
                // footer, and it receives an empty content lambda.
                ResourceGate(state, onRetry, what = "the month") {}
            }
        } else {
            item(key = "range") {
                // listOfNotNull drops any endpoint whose dayLabel is null. Two labels A and B give
                // "A to B", a single label stands alone, and none gives an empty string, which the
                // next line replaces with "Last 30 days".
                val range = listOfNotNull(Fmt.dayLabel(month.from), Fmt.dayLabel(month.to)).joinToString(" to ")
                val rangeLabel = if (range.isBlank()) "Last 30 days" else range
                Text(
                    text = rangeLabel,
                    color = AppPalette.colors.text,
                    style = AppTheme.themeColors.titleMedium,
                )
            }
            item(key = "strip") {
                RegimeStrip(month.timeline)
            }
            // A wide layout puts best and worst in one row at equal width; otherwise each gets its
            // own list item.
            if (wide) {
                // Best and worst side by side
                item(key = "bw") {
                    Row(
                        Modifier.fillMaxWidth(1.0f),
                        horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingMedium),
                    ) {
                        // Both lists get weight 1, so each takes half of the row width left after
                        // the spacing.
                        LineList("Best assets", month.best, Modifier.weight(1.0f))
                        LineList("Worst assets", month.worst, Modifier.weight(1.0f))
                    }
                }
            } else {
                item(key = "best") {
                    LineList("Best assets", month.best)
                }
                item(key = "worst") {
                    LineList("Worst assets", month.worst)
                }
            }
            // Events and levels are left out entirely when empty, while best and worst always
            // render and show their own empty placeholder.
            if (month.keyEvents.isNotEmpty()) {
                item(key = "ev") {
                    LineList("Key events and how markets reacted", month.keyEvents, valueIsPct = true)
                }
            }
            if (month.levels.isNotEmpty()) {
                item(key = "lv") {
                    // Levels are formatted as prices in plain text color instead of percentages
                    // toned by sign.
                    LineList("Levels to watch", month.levels, valueIsPct = false)
                }
            }
            if (month.studies.isNotEmpty()) {
                item(key = "st") {
                    Text(
                        text = "Studies",
                        color = AppPalette.colors.text,
                        style = AppTheme.themeColors.titleSmall,
                    )
                }
                // Study keys are positional ("s0", "s1", ...), so a reordered list reuses item
                // state by index; they cannot clash with the fixed keys because "s" is followed by
                // digits.
                month.studies.forEachIndexed { index, study ->
                    item(key = "s$index") {
                        StudyCard(study)
                    }
                }
            }
        }
        item(key = "footer") {
            // The footer is always the last item; with no month loaded it receives a null meta.
            InsightsFooter(month?.meta)
        }
    }
}

/**
 * Draws a card titled with title and one row per line. Each row holds the line's title and
 * optional detail on the left and, when a value is present, a one-line formatted value on the
 * right, with a hairline between rows.
 */
@Composable
private fun LineList(title: String, lines: List<MonthLine>, modifier: Modifier = Modifier, valueIsPct: Boolean = true) {
    AppTheme.ClickableCard(modifier) {
        Text(
            text = title,
            color = AppPalette.colors.text,
            style = AppTheme.themeColors.titleSmall,
        )
        // The placeholder stands in for rows; with an empty list the loop below draws nothing.
        if (lines.isEmpty()) {
            TextLabel("Nothing to show yet.")
        }
        lines.forEachIndexed { index, r ->
            key(index) {
                Row(
                    Modifier
                        .fillMaxWidth(1.0f)
                        .padding(vertical = SpacingScale.spacingSmall),
                    horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingMedium),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weighted text column takes whatever width the value leaves, so long
                    // titles ellipsize after 2 lines while the non-wrapping value keeps its full
                    // width.
                    Column(Modifier.weight(1.0f)) {
                        Text(
                            text = r.title,
                            color = AppPalette.colors.text,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTheme.themeColors.bodySmall,
                        )
                        val detail = r.detail
                        if (detail != null) {
                            Text(
                                text = detail,
                                color = AppPalette.colors.textMuted,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                style = AppTheme.themeColors.labelMedium,
                            )
                        }
                    }
                    val value = r.value
                    if (value != null) {
                        // The value is converted to Double once, and the same number feeds both
                        // the formatter and the tone lookup.
                        val doubleValue = value.toDouble()
                        val s1 = if (valueIsPct) Fmt.pct(doubleValue) else Fmt.price(doubleValue)
                        val y1 = AppTheme.themeColors.bodySmall.merge(tab)
                        // For percentages, Tones.change maps the signed value to a tone, which
                        // toneColor turns into a color; prices always use the plain text color.
                        val l2: Color =
                            if (valueIsPct)
                                toneColor(
                                    Tones.change(
                                        doubleValue
                                    )
                                )
                            else
                                AppPalette.colors.text
                        Text(
                            text = s1,
                            color = l2,
                            softWrap = false,
                            maxLines = 1,
                            style = y1,
                        )
                    }
                }
                // Separators go only between rows, so 3 rows get 2 hairlines and the last row has
                // none.
                if (index < lines.lastIndex) {
                    Hairline()
                }
            }
        }
    }
}

/**
 * Shows a card with a regime timeline bar, the first and last dates beneath it, and a wrapping row
 * of chips, one per entry from MonthMath.distinct, each with a colored dot and a day count. An
 * empty list shows only the title and a placeholder.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RegimeStrip(list: List<RegimeDay>, modifier: Modifier = Modifier) {
    // distinct keeps first-appearance order, and regimeColor uses a name's position in this list
    // for its palette fallback, so fallback colors depend on the order in which regimes first
    // appear.
    val names = list.map { i -> i.regime }.distinct()
    val colors: Map<String, Color> = names.associateWith { name -> regimeColor(name, names) }
    AppTheme.ClickableCard(modifier) {
        Text(
            text = "Regime timeline",
            color = AppPalette.colors.text,
            style = AppTheme.themeColors.titleSmall,
        )
        if (list.isEmpty()) {
            TextLabel("No regime history yet.")
            // Leaving early skips the canvas and the date row, which would otherwise divide by a
            // zero list size and call first() on an empty list.
            return@ClickableCard
        }
        val segments = MonthMath.runs(list)
        // One bar per run, each day taking an equal share of the width
        Canvas(
            Modifier
                .fillMaxWidth(1.0f)
                .padding(top = SpacingScale.spacingMedium)
                .height(SpacingScale.spacingExtraLarge)
                .semantics(mergeDescendants = false) { contentDescription = MonthMath.summary(list) }
        ) {
            // With a width of 300 px and 30 days, dayWidth is 10 px, so a 4-day run draws a 39 px
            // bar and advances x by 40 px. The 1 px shortfall leaves a gap between bars, and the
            // bars fill the width only when the run lengths add up to list.size.
            val dayWidth = size.width / list.size
            var x = 0.0f
            for (s in segments) {
                // A run whose name has no entry in the color map is drawn gray.
                val c = colors[s.name] ?: Color.Gray
                drawRect(
                    color = c,
                    topLeft = Offset(x, 0.0f),
                    size = Size(s.days * dayWidth - 1.0f, size.height),
                )
                x += s.days * dayWidth
            }
        }
        Row(
            Modifier
                .fillMaxWidth(1.0f)
                .padding(top = SpacingScale.spacingSmall)
        ) {
            // If dayLabel cannot format the date, the raw date string is shown instead.
            val first = Fmt.dayLabel(list.first().date) ?: list.first().date
            Text(
                text = first,
                modifier = Modifier.weight(1.0f),
                color = AppPalette.colors.textMuted,
                style = AppTheme.themeColors.labelSmall.merge(tab),
            )
            // The last date has no weight, so it keeps its natural width at the right edge while
            // the weighted first date takes the rest.
            val last = Fmt.dayLabel(list.last().date) ?: list.last().date
            Text(
                text = last,
                color = AppPalette.colors.textMuted,
                textAlign = TextAlign.End,
                style = AppTheme.themeColors.labelSmall.merge(tab),
            )
        }
        FlowRow(
            Modifier
                .fillMaxWidth(1.0f)
                .padding(top = SpacingScale.spacingMedium),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingMedium),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingSmall),
        ) {
            for (s in MonthMath.distinct(list)) {
                val isDark = AppPalette.colors.isDark
                // Chip background for surface level 2
                val chipColor = when (2.coerceIn(0, 2)) {
                    0 -> AppPalette.colors.surface
                    1 -> if (isDark) AppPalette.colors.background else AppPalette.colors.surface
                    else -> if (isDark) {
                        // On a dark theme the chip is the background blended 6.5% toward the text
                        // color; on a light theme it uses surfaceRaised.
                        lerp(AppPalette.colors.background, AppPalette.colors.text, 0.065f)
                    } else {
                        AppPalette.colors.surfaceRaised
                    }
                }
                Row(
                    Modifier
                        .background(chipColor, AppShapes.chip)
                        .padding(
                            horizontal = SpacingScale.spacingMedium,
                            vertical = SpacingScale.spacingExtraSmall * 2,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val c = colors[s.name]
                    Spacer(
                        Modifier
                            .size(Dimens.dotSize)
                            .background(c ?: AppPalette.colors.textMuted, AppShapes.pill)
                    )
                    // A regime with 12 days gives its Tones label followed by " 12d".
                    val label = Tones.regimeLabel(s.name) + " " + s.days + "d"
                    Text(
                        text = label,
                        color = AppPalette.colors.text,
                        softWrap = false,
                        maxLines = 1,
                        style = AppTheme.themeColors.labelMedium.merge(tab),
                    )
                }
            }
        }
    }
}

/**
 * A regime with a non-neutral tone takes that tone's color. Otherwise the regime's index in list
 * picks a series palette color cyclically: index 5 with 4 colors gives palette[1], and an absent
 * name (index -1) is treated as 0. An empty palette falls back to the accent color.
 */
@Composable
private fun regimeColor(name: String, list: List<String>): Color {
    val tone = Tones.regime(name)
    if (tone != Tone.Neutral) {
        return toneColor(tone)
    }
    val index = list.indexOf(name)
    val i2 = if (index < 0) 0 else index
    val palette = AppPalette.colors.series
    return if (palette.isEmpty()) AppPalette.colors.accent else palette[i2 % palette.size]
}
