/*
 * Builds the Insights brief as one lazy list, plus the cards it shows. BriefPage reads the
 * overview from the SwrState and emits keyed items in a fixed order. Freshness comes first, then a
 * load gate while no data is held, or else the sections that have content. The analyst and footer
 * come last. The regime, group, next-event and analyst boxes sit in ClickableCard. AnalystBox
 * keeps the typed question across recreation and lists answers newest first, and AnswerItem draws
 * each one.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sync.SwrState
import app.ui.AppTheme
import app.ui.AppTheme.ClickableCard
import app.ui.Spacing
import app.ui.SpacingScale

/**
 * The brief: freshness, then (once loaded) the headline card, the market regime, the next
 * important event, the market groups (two per row when [wide]), opportunities, risks, studies and
 * the agent's trace; the analyst and the footer always. Tapping an asset reports its symbol to
 * [onAsset], the event strip its id to [onEvent].
 */
@Composable
fun BriefPage(
    state: SwrState<Overview>,
    nextEvent: EventItem?,
    nowMs: Long,
    analyst: AnalystUi,
    onAsset: (String) -> Unit,
    onEvent: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
) {
    // v stays null until data arrives, and every section except freshness, analyst and footer
    // depends on it, so those three show even while loading or after a failure.
    val v = state.data
    // titles supplies the section headings through lambda_2 to lambda_5, each run inside its own
    // Column.
    val titles = `ComposableSingletons$InsightsBriefKt`
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // Stable keys let the lazy list keep scroll position and item state when sections appear
        // or vanish between loads.
        item(key = "fresh") { BriefFreshnessLambda(state, v) }
        if (v == null) {
            item(key = "gate") { BriefResourceGateLambda(state, onRetry) }
        } else {
            item(key = "head") { BriefHeaderLambda(v) }
            v.regime?.let { r -> item(key = "regime") { BriefRegimeLambda(r) } }
            nextEvent?.let { e -> item(key = "next") { BriefNextEventLambda(e, nowMs, onEvent) } }
            // Groups are laid out in GroupMeta.sorted order, so the g and gp indices follow that
            // order rather than the order in v.groups.
            val groups = GroupMeta.sorted(v.groups)
            if (groups.isNotEmpty()) {
                // The heading is its own item, emitted only when the section has rows, so it
                // scrolls with them.
                item(key = "gt") { Column { titles.lambda_2(this) } }
                if (wide) {
                    // chunked(2) pairs groups for the wide layout; five groups give rows gp0, gp1
                    // and gp2, the last holding a single group.
                    groups.chunked(2).forEachIndexed { i, pair -> item(key = "gp$i") { GroupPairRow(pair, onAsset).invoke(this) } }
                } else {
                    groups.forEachIndexed { i, g -> item(key = "g$i") { GroupItem(g, onAsset)(this) } }
                }
            }
            if (v.opportunities.isNotEmpty()) {
                item(key = "ot") { Column { titles.lambda_3(this) } }
                // These keys are positions, so if the list reorders, item state follows the index,
                // not the item.
                v.opportunities.forEachIndexed { i, s -> item(key = "o$i") { OpportunityItem(s).invoke(this) } }
            }
            if (v.risks.isNotEmpty()) {
                item(key = "rt") { Column { titles.lambda_4(this) } }
                v.risks.forEachIndexed { i, s -> item(key = "r$i") { BriefScenarioLambda(s) } }
            }
            if (v.studies.isNotEmpty()) {
                item(key = "st") { Column { titles.lambda_5(this) } }
                v.studies.forEachIndexed { i, s -> item(key = "s$i") { BriefStudyLambda(s) } }
            }
            if (v.trace.isNotEmpty()) {
                item(key = "trace") { BriefTraceLambda(v) }
            }
        }
        item(key = "analyst") { BriefAnalystLambda(analyst) }
        // The footer is given v even when it is null.
        item(key = "footer") { BriefFooterLambda(v) }
    }
}

@Composable
fun RegimeCard(regime: Regime) {
    ClickableCard { RegimeCardLambda(regime)(this) }
}

@Composable
fun GroupCard(group: Group, onAsset: (String) -> Unit) {
    ClickableCard { GroupCardLambda(group, onAsset)(this) }
}

/** The next important event with its countdown; a tap opens it. */
@Composable
fun NextEventStrip(event: EventItem, nowMs: Long, onClick: () -> Unit) {
    ClickableCard(onClick = onClick) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ImportanceMark(event.importance)
            CountryTag(event.country)
            // weight(1f) gives the title the width left after the marks and countdown, so the
            // title ellipsizes after two lines while the countdown keeps its single line.
            Text(
                event.title,
                Modifier.weight(1f),
                color = AppTheme.text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.body,
            )
            // The countdown is computed from the nowMs passed in, so it only moves when the caller
            // updates nowMs; InsightsScreen refreshes it every 30 seconds.
            Text(Events.countdown(nowMs, event), color = AppTheme.accent, maxLines = 1, style = AppTheme.typography.body.merge(tab))
        }
    }
}

/** The question field with its notices, then the answers, newest first. */
@Composable
fun AnalystBox(ui: AnalystUi) {
    // AnalystBoxContent gets the MutableState itself so it can both read and write the question.
    val q = rememberSaveable { mutableStateOf("") }
    ClickableCard {
        AnalystBoxContent(ui, q)
        for (answer in ui.history.sortedByDescending { it.askedAt }) {
            // Keying by answer id ties each answer's composition to that answer, so a new answer
            // sorted to the top does not shift remembered state onto older ones.
            key(answer.id) { AnswerItem(answer) }
        }
    }
}

/** One answer: the question and its status, then the text, evidence, studies and series. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AnswerItem(answer: Answer) {
    Hairline(Modifier.padding(vertical = SpacingScale.sm))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm)) {
        Text(answer.question, Modifier.weight(1f), color = AppTheme.text, style = AppTheme.typography.heading)
        // The pill turns Warn only when answer.failed is set; every other status is Neutral.
        TonePill(answer.status, if (answer.failed) Tone.Warn else Tone.Neutral)
    }
    answer.text?.let {
        Text(it, Modifier.padding(top = SpacingScale.xs), color = AppTheme.text, style = AppTheme.typography.body)
    }
    if (answer.evidence.isNotEmpty()) {
        FlowRow(
            Modifier.fillMaxWidth().padding(top = SpacingScale.xs),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.xs),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.xs),
        ) { EvidenceLines(answer.evidence)(this) }
    }
    answer.studies.forEach { StudyCard(it, Modifier.padding(top = SpacingScale.sm), flat = true) }
    // A sparkline is drawn only for two or more points; with one point there is no segment to
    // draw.
    if (answer.series.size >= 2) {
        Sparkline(answer.series, Modifier.fillMaxWidth().padding(top = SpacingScale.sm).height(40.dp))
    }
    // The error text is shown whenever present, independent of answer.failed.
    answer.error?.let {
        Text(it, Modifier.padding(top = SpacingScale.xs), color = AppTheme.warn, style = AppTheme.typography.bodySmall)
    }
}
