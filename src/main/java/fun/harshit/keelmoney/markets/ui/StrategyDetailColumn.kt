/*
 * Builds the detail view of one strategy from the PaperStrategy values and the Paper.State. It
 * stacks a header row of badges, a dot-separated facts line, equity against starting capital, an
 * optional banked and open-trades line, the controls and notes. The caller owns the dialog, busy,
 * reload and capital states, and this view shares them with ControlActions. The gate is worked out
 * once from st.mock and liveOff, then used both for the kill button and for ControlActions, so the
 * two stay in step.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.actionButton as ActionButton
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.ComposeHelpers.StyledCard as SectionCard
import app.ui.KeyedHandlers as SnackHost
import app.ui.Spacing
import app.ui.ComposeHelpers.drawTitledList as TitledList
import app.ui.labelText
import app.ui.TextLabel as noteText
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import kotlinx.coroutines.CoroutineScope
import app.ui.killIcon
import app.ui.*

@Composable
@Suppress("NOTHING_TO_INLINE")
internal inline fun StrategyDetailColumn(strategy: PaperStrategy, dialog: MutableState<String?>, st: Paper.State,
    liveOff: Boolean, busy: MutableState<Boolean>, scope: CoroutineScope, snack: SnackHost,
    reload: MutableIntState, id: String, capital: MutableState<String>) {
    val mock = st.mock
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.padding(end = Spacing.inline)) { StatusDot(strategy.status) }
        // The version follows after a space only when it is not blank: name "Trend" with version
        // "v2" shows "Trend v2", and a blank version shows just "Trend".
        val shown = strategy.name + if (strategy.version.isBlank()) "" else " ${strategy.version}"
        Text(text = shown, style = AppTheme.current.typography.bodyLarge, modifier = Modifier.weight(1f))
        labelText(strategy.mode.uppercase(), badgeColor = modeColor(strategy.mode))
        if (strategy.execution.isNotBlank()) {
            labelText(strategy.execution, Modifier.padding(start = Spacing.inline), AppTheme.current.primary)
        }
        if (mock) {
            labelText("Sample data", Modifier.padding(start = Spacing.inline), AppTheme.current.tertiary)
        }
    }
    // Blank entries are filtered out so no empty separators appear; an empty symbol list or a
    // startedAt of 0 simply drops that fact.
    val facts = listOf(
        statusWord(strategy.status),
        strategy.exchange,
        strategy.symbols.joinToString(" "),
        strategy.interval,
        if (strategy.startedAt > 0L) "since ${paperDay(strategy.startedAt)}" else ""
    ).filter { it.isNotBlank() }
    Text(text = facts.joinToString("  ·  "), color = AppTheme.current.onSurfaceVariant, style = AppTheme.current.typography.labelMedium)
    Row(Modifier.fillMaxWidth().padding(top = Spacing.section),
        horizontalArrangement = Arrangement.spacedBy(Spacing.section)) {
        val equity = paperMoney(strategy.equity)
        val moved = "${paperSigned(strategy.pnl)}  ${paperPct(strategy.pnlPct)}"
        // The direction is true for positive pnl, false for negative pnl and null for exactly 0.0,
        // so a flat result carries no up or down marker.
        TitledList("Equity", equity, Modifier.weight(1f), moved,
            isAscending = if (strategy.pnl > 0.0) true else if (strategy.pnl < 0.0) false else null)
        TitledList("Started with", paperMoney(strategy.capital0), Modifier.weight(1f))
    }
    // Shown only when at least one of realized or unrealized is nonzero; with both at 0.0 the line
    // is skipped.
    if (strategy.realized != 0.0 || strategy.unrealized != 0.0) {
        val booked = "Banked ${paperSigned(strategy.realized)}  ·  " +
            "open trades ${paperSigned(strategy.unrealized)}"
        Text(text = booked, modifier = Modifier.padding(top = Spacing.inline),
            color = AppTheme.current.onSurfaceVariant,
            style = AppTheme.current.typography.labelMedium.merge(Kit.tabular))
    }
    // Controls are usable only with real data and live mode not switched off
    val gated = !st.mock && !liveOff
    // Offered only for mode "live". It is disabled while busy or when gated is false. Tapping it
    // only sets dialog to "kill" and does not call any control itself.
    if (strategy.mode == "live") {
        ActionButton("Kill: stop this live strategy", { dialog.value = "kill" },
            Modifier.fillMaxWidth().padding(top = Spacing.section), ButtonVariant.Danger,
            enabled = !busy.value && gated, icon = killIcon)
    }
    SectionCard(Modifier.padding(top = Spacing.section)) {
        // ControlActions gets the same shared states and the same gate as the kill button.
        ControlActions(strategy, dialog, scope, busy, snack, reload, id, capital, gated)
    }
    // For paper or live mode, this note appears exactly when the controls are gated off, meaning
    // the data is sample data or live is switched off.
    if ((strategy.mode == "paper" || strategy.mode == "live") && !gated) {
        noteText("Going live and the kill switch: Server not ready",
            Modifier.padding(top = Spacing.inline), AppTheme.current.tertiary)
    }
    if (strategy.status == "error") {
        noteText("The server reported an error for this strategy. Check the logs below.",
            Modifier.padding(top = Spacing.inline), AppTheme.current.tertiary)
    }
}
