/*
 * Renders the paper-trading strategies screen: a list of strategies, a detail page for the picked
 * one, and the panels, charts and dialogs that page is built from. StrategiesTab reads Paper.state
 * and polls Paper.refresh, then shows StrategyList beside StrategyDetail on wide windows, or opens
 * the detail in a sheet on narrow ones. StrategyDetail polls Paper.detail for one id and holds
 * dialog, busy, reload and capital state, which it hands to the action helpers. It then stacks leg
 * tabs, trade charts, equity, metrics, positions, trades, plots and logs. The detail loop, the
 * list loop and TradesChartPanel's candle loop all wait Power.mult() times a base delay between
 * reads, and a RefreshBus tick restarts each of them.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PaperNotReady
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlinx.coroutines.launch
import kotlin.math.abs
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.Color
import app.ui.labelText as BrandDot
import app.ui.AppTheme.ThemedContainer as ChipRow
import app.ui.ExpandableSection
import app.ui.showCacheChip
import app.ui.SpacingScale
import app.ui.TextLabel
import app.ui.AppTheme.animateSizeChanges
import app.ui.ComposeHelpers.listItem
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import kotlin.math.min
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.graphicsLayer
import app.ui.ComposeHelpers.MenuEntry as ListItem
import app.ui.Spacing.small as chipPaddingH
import app.ui.Spacing.tiny as chipPaddingV
import app.ui.AppShapes.pill as chipShape
import app.ui.AppShapes.badge as dotShape
import app.ui.Dimens.dotSize as dotSize
import app.ui.Spacing.extraSmall as lineGap
import app.ui.Motion.easing as motionEasing
import app.ui.readableTextColor as readableColor
import app.ui.Accessibility.reduceMotion
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperPos
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import app.ui.AppTheme.ScreenSizeSection
import app.ui.AppShapes
import app.ui.ComposeHelpers.EmptyState
import app.ui.ComposeHelpers.ErrorState
import app.ui.RenderParams
import app.ui.Spacing.large as SectionGap
import app.ui.Borders
import app.ui.TwoPane
import app.ui.AppTheme.EmptyState as staggerIn
import app.ui.windowSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStore
import java.util.HashMap
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.dp
import app.ui.AdaptiveGrid
import app.ui.AppTheme.ConfirmationDialog as ConfirmDialog
import app.ui.Spacing
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import `fun`.harshit.keelmoney.markets.data.PaperChart
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import app.ui.ChartPalette
import app.ui.PanelContent
import `fun`.harshit.keelmoney.markets.handover.Handover
import app.ui.*

// Plot panes that are drawn on the price chart itself.
private val OPEN_PLOT_PANES = setOf("price", "main", "overlay", "chart")

/** Metric keys and their labels, grouped by topic. */
internal val PAPER_GROUPS: List<Pair<String, List<Pair<String, String>>>> = listOf(
    "Growth" to listOf(
        "totalReturnPct" to "Total return",
        "pnl" to "Profit / loss",
        "realized" to "Banked (closed trades)",
        "unrealized" to "Open trades",
        "cagrPct" to "Per year",
    ),
    "Risk" to listOf(
        "maxDrawdownPct" to "Worst drop",
        "currentDrawdownPct" to "Below the high now",
        "volPct" to "Swings (volatility, per year)",
        "var95Pct" to "A bad bar (VaR 95%)",
    ),
    "Quality" to listOf(
        "sharpe" to "Sharpe",
        "sortino" to "Sortino",
        "calmar" to "Calmar",
    ),
    "Trading" to listOf(
        "trades" to "Trades",
        "winRatePct" to "Winners",
        "profitFactor" to "Profit factor",
        "payoffRatio" to "Win size vs loss size",
        "expectancyPct" to "Average trade",
        "exposurePct" to "Time invested",
        "fees" to "Fees paid",
        "bestTrade" to "Best trade",
        "worstTrade" to "Worst trade",
        "avgHoldHours" to "Average hold",
    ),
)

/** Plain-language explanation per metric key: a description, then a bad, a middling
 *  and a good reading. */
internal val PAPER_GLOSSARY: Map<String, List<String>> = mapOf(
    "totalReturnPct" to listOf(
        "How much the account grew since the strategy started.",
        "Under 0: it lost money.",
        "A few percent: slow but positive.",
        "Well above what holding would do.",
    ),
    "maxDrawdownPct" to listOf(
        "The biggest fall from a high to the next low.",
        "Under 10%: a smooth ride.",
        "10 to 25%: noticeable dips.",
        "Over 25%: painful, check the risk.",
    ),
    "currentDrawdownPct" to listOf(
        "How far the account is below its best level right now.",
        "Near 0: at or close to a new high.",
        "A few percent: a normal dip.",
        "Large: in a bad stretch.",
    ),
    "volPct" to listOf(
        "How much the account value swings, scaled to a year.",
        "Low: calm.",
        "Moderate.",
        "High: wild swings.",
    ),
    "sharpe" to listOf(
        "Return for each unit of risk.",
        "Under 0.5: little reward for the risk.",
        "0.5 to 1.5: acceptable.",
        "Over 1.5: steady gains for the risk.",
    ),
    "sortino" to listOf(
        "Like Sharpe, but only counts the downside swings.",
        "Under 0.5: weak.",
        "0.5 to 1.5: acceptable.",
        "Over 1.5: strong.",
    ),
    "winRatePct" to listOf(
        "The share of closed trades that made money.",
        "Under 40%: needs big winners to pay off.",
        "40 to 55%: typical.",
        "Over 55%: wins often (check the size of the losses).",
    ),
    "profitFactor" to listOf(
        "Money won divided by money lost.",
        "Under 1: loses overall.",
        "1 to 1.5: thin edge.",
        "Over 1.5: solid edge.",
    ),
    "payoffRatio" to listOf(
        "Average win divided by average loss.",
        "Under 1: wins are smaller than losses.",
        "About 1.",
        "Over 1.5: winners are much bigger than losers.",
    ),
    "expectancyPct" to listOf(
        "What an average trade makes, in percent.",
        "Negative: each trade costs money.",
        "Close to 0: barely pays for the fees.",
        "Clearly positive: each trade adds.",
    ),
    "exposurePct" to listOf(
        "The share of time the strategy held a position.",
        "Low: mostly waiting.",
        "Middle.",
        "High: almost always in the market.",
    ),
    "fees" to listOf(
        "All trading fees paid so far.",
        "",
        "",
        "",
    ),
)

/** Metrics where a smaller number is better. */
internal val LOWER_BETTER = setOf(
    "maxDrawdownPct", "currentDrawdownPct", "volPct", "var95Pct", "fees", "avgHoldHours",
)

/**
 * The strategy's equity chart, with a picker between the total equity, the banked
 * (realized) and the open (unrealized) curve.
 */
@Composable
internal fun EquityPanel(s: PaperStrategy, trades: List<PaperTrade>) {
    // Built once per strategy object: the stored equity series, or one rebuilt from closed trades
    // by equityOf (null when there are none or no starting capital).
    val eq = remember(s) { equityOf(s) }
    // Which curve to plot; reset per strategy.
    var curve by rememberSaveable(s.id) { mutableStateOf("total") }
    // The chart point picked by the user; cleared when the strategy or the curve changes.
    var pointIndex by remember(s.id, curve) { mutableStateOf<Int?>(null) }
    // The curve picker is only clickable when at least one sub-curve exists; with neither, only
    // the total is drawn.
    val canCurve = s.realizedCurve != null || s.unrealizedCurve != null

    // The selected sub-curve, falling back to the total equity when it has no data.
    val selected = when (curve) {
        "real" -> s.realizedCurve
        "unreal" -> s.unrealizedCurve
        else -> eq
    } ?: eq

    // Curves that start near the capital sit on it as a baseline; P&L curves that
    // start near zero get a zero baseline.
    val base = if (curve != "total" && selected != null &&
        !(abs(selected.v.first() - s.capital0) < abs(selected.v.first()))
    ) 0.0 else s.capital0

    // The backtest equity, rescaled so that its last value meets the first value of
    // the live curve.
    val backtestSeries = remember(s, selected, curve) {
        // The rescale below needs at least two backtest points and a non-zero last value, so the
        // division cannot be by zero.
        val bt = s.backtest?.equity
        if (curve == "total" && selected != null && bt != null && bt.size >= 2 &&
            bt.v.last() != 0.0
        ) {
            // Example: a live curve starting at 10500 and a backtest ending at 10000 give an
            // anchor of 1.05, so every backtest value is multiplied by 1.05 and its last point
            // lands on 10500. Only the total curve gets a backtest; the P&L curves are on another
            // scale.
            val anchor = selected.v.first() / bt.v.last()
            PaperSeries(bt.t, bt.v.map { it * anchor })
        } else null
    }

    // Unpadded panel: the curve label sits on top and the chart fills the rest.
    Panel(Modifier, padded = false) {
        // Menu visibility lives inside the panel, so it is not saved and starts closed after
        // recreation.
        var showCurveMenu by remember { mutableStateOf(false) }
        // The Box anchors the DropdownMenu under the label row.
        Box {
            Row(
                Modifier.clickable(enabled = canCurve) { showCurveMenu = true },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the label of the picked curve even when that curve has no data and the
                // total is drawn instead.
                Text(
                    when (curve) {
                        "real" -> "Banked profit"
                        "unreal" -> "Open positions"
                        else -> "Total equity"
                    },
                )
            }
            // Dismissing the menu (tap outside or back) only closes it and leaves the curve as it
            // was.
            DropdownMenu(showCurveMenu, { showCurveMenu = false }) {
                // The total is always offered; banked and open are listed only when the strategy
                // reports that curve.
                val opts = listOf(
                    "total" to "Total equity",
                    "real" to "Banked profit",
                    "unreal" to "Open positions",
                ).filter { (id, _) ->
                    id == "total" ||
                        (id == "real" && s.realizedCurve != null) ||
                        (id == "unreal" && s.unrealizedCurve != null)
                }
                // Picking an entry switches the curve and closes the menu; the change of curve
                // also clears pointIndex through its remember key.
                for ((id, label) in opts) {
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = { curve = id; showCurveMenu = false },
                    )
                }
            }
        }
        // The chart gets the baseline worked out above and reports taps back into pointIndex, so
        // the selection survives recomposition but not a change of curve.
        EquityChart(
            series = selected,
            baseline = base,
            backtest = backtestSeries,
            trades = trades,
            selectedIndex = pointIndex,
            onSelect = { pointIndex = it },
            strategy = s,
        )
    }
}

/**
 * Confirmation flow for taking a strategy live: send a code, enter it, done.
 */
@Composable
internal fun GoLiveDialog(
    strategy: PaperStrategy,
    onDismiss: () -> Unit,
    onLive: () -> Unit,
    onDone: () -> Unit,
) {
    // Bound to this dialog's composition, so a send or confirm in flight is cancelled when the
    // dialog leaves the screen.
    val scope = rememberCoroutineScope()
    // Handed to LiveDialogBody along with the theme.
    val platformLocal: ClipboardManager = LocalClipboardManager.current
    val theme = AppTheme.current()
    // 0 = ask and send the code, 1 = enter the code, 2 = live. Each of these fields is plain
    // remember, so closing and reopening the dialog starts again at step 0.
    var step by remember { mutableIntStateOf(0) }
    var code by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Holds the result of the send as a string; only set in step 0.
    var pendingId by remember { mutableStateOf<String?>(null) }
    // Wall-clock time of the send, in milliseconds since the epoch, passed to the body for the
    // code-entry step.
    var sentAt by remember { mutableLongStateOf(0L) }
    var error by remember { mutableStateOf<String?>(null) }
    // True while a server call runs; a confirm tap during that time is ignored.
    var busy by remember { mutableStateOf(false) }

    // A strategy that is not ready yet closes the dialog; other failures are shown.
    fun fail(e: Exception) {
        // PaperNotReady ends the flow without an error text, through the caller's dismiss
        // callback.
        if (e is PaperNotReady) {
            onDismiss()
        } else {
            // Any other failure stays on the current step with its text shown, so the user can tap
            // confirm again.
            error = liveError(e)
        }
    }

    // Title, button text and dismissibility all follow from step alone.
    val title = when (step) {
        0 -> "Go live with ${strategy.name}?"
        1 -> "Enter the code"
        else -> "${strategy.name} is live"
    }
    val confirmText = when (step) {
        0 -> "Send code"
        1 -> "Go live"
        else -> "Done"
    }
    // Once live (step 2) the dialog cannot be dismissed or cancelled; only Done closes it.
    val dismissible = step < 2
    // A null text hides the cancel button on the last step.
    val dismissText = if (step == 2) null else "Cancel"

    // Cancel clears the pending send before handing control back to the caller.
    val onCancel: () -> Unit = remember(onDismiss) {
        {
            // Clearing pendingId first means a later reopen does not show an old send.
            pendingId = null
            onDismiss()
        }
    }
    // The lambda reads step, busy and code from their state holders when it runs, so the current
    // values are used even though step is not one of the remember keys.
    val onConfirm: () -> Unit = remember(onDone, strategy, scope, onLive, onDismiss) {
        {
            // On the last step confirm only closes the flow; no server call is made.
            if (step >= 2) {
                onDone()
            } else if (!busy) {
                // busy and error are set before launching, so a second tap in the same frame finds
                // busy true and is dropped.
                busy = true
                error = null
                // Both server calls run off the composition; whatever their outcome, busy is reset
                // in finally.
                scope.launch {
                    try {
                        if (step == 0) {
                            // pendingId and sentAt are set before step moves to 1. The code-entry
                            // step therefore always has the code's expiry (epoch ms) from this send.
                            pendingId = Paper.goLive(strategy.id).toString()
                            // Time is taken after goLive returns, so it marks when the send
                            // finished.
                            sentAt = System.currentTimeMillis()
                            // Moving to step 1 only after both fields are set means the code-entry
                            // body never sees a half-finished send.
                            step = 1
                        } else {
                            // Whitespace around the typed code is trimmed; the returned text is
                            // kept in note for the final step.
                            note = Paper.confirmLive(strategy.id, code.trim())
                            // step becomes 2 before onLive runs, so the caller's reload already
                            // sees a dialog that can no longer be dismissed.
                            step = 2
                            onLive()
                        }
                    } catch (e: Exception) {
                        // A failed send leaves step at 0, a failed confirm at 1; the user retries
                        // from there.
                        fail(e)
                    } finally {
                        busy = false
                    }
                }
            }
        }
    }

    // When not dismissible, the dismiss callback is an empty lambda, so back and outside taps do
    // nothing on the last step.
    AppTheme.ConfirmationDialog(title, if (dismissible) onCancel else ({}), confirmText, onConfirm, dismissText) {
        // The body is stateless: all state is owned here and updated through onCode.
        LiveDialogBody(
            strategy = strategy,
            platformLocal = platformLocal,
            theme = theme,
            step = step,
            code = code,
            onCode = { code = it },
            sentAt = sentAt,
            note = note,
            pendingId = pendingId,
            error = error,
        )
    }
}

/**
 * Leg tabs, plus a one-line spread summary when the book has both a long and a short leg.
 */
@Composable
internal fun LegTabs(legs: List<PaperLeg>, selected: String, onSelectLeg: (String) -> Unit) {
    // The summary sits under the tabs in the same column.
    Column(Modifier.fillMaxWidth()) {
        // LegTabsContent returns a function that is applied to the container's scope.
        ChipRow {
            LegTabsContent(selected, onSelectLeg, legs)(this)
        }
        // Only the first long and first short leg name the spread; any further legs of those roles
        // are not listed.
        val longLeg = legs.filter { it.role == "long" }
        val shortLeg = legs.filter { it.role == "short" }
        // A pair trade shows its spread and hedge ratio, plus any basket legs
        if (longLeg.isNotEmpty() && shortLeg.isNotEmpty()) {
            // paperBase trims each symbol to the form shown in the label.
            val longSym = paperBase(longLeg.first().symbol)
            val shortSym = paperBase(shortLeg.first().symbol)
            // Example: a short weight of -0.85 prints as "0.85"; the sign is dropped because the
            // role already says short.
            val shortW = String.format("%.2f", abs(shortLeg.first().weight))
            // Basket legs are appended by name, e.g. ", plus X, Y"; without baskets the text ends
            // at the ratio.
            val baskets =
                if (legs.any { it.role == "basket" }) {
                    // Filters a second time only when a basket exists, so books without baskets
                    // skip the join.
                    val basketLegs = legs.filter { it.role == "basket" }
                    ", plus " + basketLegs.joinToString(", ") { paperBase(it.symbol) }
                } else ""
            // Indented by the spacing scale so it lines up under the tabs.
            TextLabel(
                "Spread $longSym/$shortSym, hedge ratio $shortW$baskets",
                modifier = Modifier.padding(start = SpacingScale.spacingB),
            )
        }
    }
}

/**
 * A coloured dot followed by a muted caption, for chart legends.
 */
@Composable
internal fun LegendDot(color: Color, label: String) {
    // Dot and caption are centred against each other with a small gap.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingE),
    ) {
        // BrandDot here is the labelText helper, given only a colour.
        BrandDot(badgeColor = color)
        // Caption style and muted colour keep the legend quieter than the chart.
        Text(
            label,
            color = AppTheme.current.subtleText,
            style = AppTheme.current.typography.caption
        )
    }
}

/**
 * One row per leg showing how much of the book's profit that leg produced.
 */
@Composable
internal fun LegsPanel(legs: List<PaperLeg>, trades: List<PaperTrade>) {
    // Sum of pnl over every trade in the book, open ones included; each row receives it alongside
    // its own figures.
    val total = trades.fold(0.0) { totalAcc, trade -> totalAcc + trade.pnl }
    // animateSizeChanges lets the panel grow and shrink smoothly as rows change.
    Panel(Modifier.animateSizeChanges(), highlighted = false) {
        // Header row for the panel.
        listItem("Where the money came from", secondary = "Profit of each ticker the strategy trades")
        legs.forEach { leg ->
            key(leg.symbol) {
                // legStats gives realized profit, open profit and trade count for this symbol.
                val (realized, unrealized, tradesCount) = legStats(trades, leg.symbol)
                // Closed trades of this leg, used for the win rate.
                val closed = trades.filter { it.symbol == leg.symbol && !it.open }
                // Row colour follows the leg's combined banked and open profit.
                val pnlColor = paperColor(realized + unrealized)
                // Example title from legChip: a long leg at weight 0.5 reads "X long 0.50".
                val header = legChip(leg)
                // The subtitle is built from up to four parts joined by a middle dot; a part with
                // no data adds nothing.
                val summary = "${tradesCount} trades" + when {
                    // Win rate is skipped with no closed trades, which also keeps the division
                    // away from zero.
                    closed.isNotEmpty() -> {
                        // Example: 3 winners out of 4 closed trades give 3 * 100.0 / 4 = 75, shown
                        // as "75% winners". A trade at exactly 0 counts as a loss here.
                        val winners = closed.count { it.pnl > 0.0 }
                        "  \u00B7  ${String.format("%.0f", winners * 100.0 / closed.size)}% winners"
                    }

                    else -> ""
                } + when {
                    // The open part appears only when the leg has non-zero unrealized profit.
                    unrealized != 0.0 -> "  \u00B7  open ${paperSigned(unrealized)}"
                    else -> ""
                } + run {
                    // Signed notional of the open trades, priced at exit when known, else at entry
                    val openDelta = trades.filter { it.symbol == leg.symbol && it.open }
                        .takeIf { it.isNotEmpty() }
                        ?.fold(0.0) { deltaSum, trade ->
                            deltaSum + (trade.qty * (if (trade.isLong) 1 else -1) * (if (trade.exit > 0.0) trade.exit else trade.entry))
                        }
                    // Example: a long of qty 2 with no exit price at entry 100 adds +200, and a
                    // short of qty 1 with exit 50 adds -50, so the part reads "delta +150" (signed
                    // as paperSigned formats it). With no open trades the part is omitted.
                    if (openDelta != null) "  \u00B7  delta ${paperSigned(openDelta)}" else ""
                }
                // Leading and trailing slots take factories from LegsPanelLabel and
                // LegsPanelSummary and invoke them.
                showCacheChip(
                    title = header,
                    subtitle = summary,
                    leading = {
                        LegsPanelLabel(leg)()
                    },
                    trailing = {
                        LegsPanelSummary(
                            realized,
                            unrealized,
                            pnlColor,
                            total
                        )()
                    }
                )
            }
        }
    }
}

/**
 * Strategy log lines in an always-open section.
 */
@Composable
internal fun LogsPanel(
    strategy: PaperStrategy
) {
    // Same panel style as the legs panel so the two read alike.
    Panel(Modifier.animateSizeChanges(), highlighted = false) {
        // alwaysExpanded keeps the section open; it cannot be collapsed.
        ExpandableSection(
            title = "Logs",
            subtitle = "Last ${min(100, strategy.logs.size)} lines from the strategy",
            alwaysExpanded = true,
            dense = false,
        ) {
            // The content factory is applied to the section's scope.
            LogsPanelContent(strategy)(this)
        }
    }
}

/** A small pill tinted with [color]. */
@Composable
internal fun SmallChip(label: String, color: Color) {
    // Text colour comes from readableColor so the label stays legible over a 16%-alpha tint of the
    // same colour. Tabular figures keep numbers of equal width aligned in lists.
    Text(
        label,
        Modifier
            .background(color.copy(alpha = 0.16f), chipShape)
            .padding(horizontal = chipPaddingH, vertical = chipPaddingV),
        readableColor(color),
        style = AppTheme.theme().typography.label.merge(Kit.tabular),
    )
}

/**
 * Lists the lines a strategy draws for itself, each in its own fold.
 */
@Composable
internal fun PlotsPanel(strategy: PaperStrategy) {
    // No panel at all when the strategy draws nothing.
    if (strategy.plots.isEmpty()) return
    // The header comes first; each plot follows as its own fold.
    Panel(Modifier.animateSizeChanges()) {
        ExpandableSection("Strategy plots", subtitle = "Lines the strategy draws itself (ctx.plot)")
        // index is used both in the key and for the colour.
        for ((index, plot) in strategy.plots.withIndex()) {
            // The color tracks the list position, so two lines of the same kind still differ.
            key(plot.name + index) {
                // Example: with 8 palette colours the plots take colours 1, 2, …, 7, then 0; the
                // first palette colour is used only from the eighth plot on. The last argument is
                // true once there are more than two plots.
                PlotFold(
                    strategy.id,
                    plot,
                    AppTheme.theme().series[(index + 1) % AppTheme.theme().series.size],
                    strategy.plots.size > 2,
                )
            }
        }
    }
}

/**
 * Open positions with a net-delta line on top.
 */
@Composable
internal fun PositionsPanel(strategy: PaperStrategy) {
    // Panel animates as positions open and close.
    Panel(Modifier.animateSizeChanges()) {
        // Subtitle reads "Flat right now" or the count of open positions.
        ExpandableSection(
            "Open positions",
            subtitle = if (strategy.positions.isEmpty()) "Flat right now" else "${strategy.positions.size} open",
        )
        // Net delta, with its share of equity and gamma/theta when they are known.
        Paper.deltaOf(strategy)?.let { d ->
            val shareOfBook = d.second?.let { "${" (" + paperPct1(it)} of equity)" } ?: ""
            // Gamma and theta print with four significant digits and are left out when the
            // strategy does not report them.
            val gamma = strategy.gamma?.let { "   gamma ${"%.4g".format(it)}" } ?: ""
            val theta = strategy.theta?.let { "   theta ${"%.4g".format(it)}" } ?: ""
            // All parts join into one line, e.g. "Net delta +1200 (12.0% of equity)   gamma …".
            Text(
                "Net delta ${paperSigned(d.first)}$shareOfBook$gamma$theta",
                Modifier.padding(bottom = lineGap),
                AppTheme.theme().muted,
                style = AppTheme.theme().typography.label.merge(Kit.tabular),
            )
        }
        // Keyed by symbol plus open time, so a position closed and reopened on the same symbol
        // counts as a new row.
        strategy.positions.forEach { pos ->
            key(pos.symbol + pos.since) {
                // Chip colour follows the sign of the unrealized profit.
                val color = paperColor(pos.uPnl)
                // The title joins symbol, side in lower case and quantity; the subtitle joins
                // prices, age and delta. Example fallback: a short of qty 3 with no mark and entry
                // 20 shows delta -60.
                ListItem(
                    "${pos.symbol}  ${pos.side.lowercase()}  ${qtyText(pos.qty)}",
                    Modifier,
                    "in ${paperPx(pos.entryPrice)}  now ${paperPx(pos.markPrice)}" +
                        (if (pos.since > 0) "  ·  ${paperSince(pos.since)}" else "") +
                        // Without a reported delta, fall back to the signed notional at the mark (or entry).
                        "  ·  delta ${paperSigned(pos.delta ?: (if (pos.isLong) 1.0 else -1.0) * pos.qty *
                            (if (pos.markPrice > 0) pos.markPrice else pos.entryPrice))}",
                    trailing = { SmallChip(paperSigned(pos.uPnl), color) },
                )
            }
        }
    }
}

/**
 * A compact pill for one position: short symbol, side and unrealized percent, tinted by the sign
 * of that percent.
 */
@Composable
internal fun PosPill(pos: PaperPos) {
    // The percent drives both the text and the colour.
    val pct = pos.uPnlPct
    val color = paperColor(pct)
    // Same tint, padding and readable colour as SmallChip, so the two pills match.
    Text(
        "${paperBase(pos.symbol)} ${pos.side.lowercase()} ${paperPct1(pct)}",
        Modifier
            .background(color.copy(alpha = 0.16f), chipShape)
            .padding(horizontal = chipPaddingH, vertical = chipPaddingV),
        readableColor(color),
        style = AppTheme.theme().typography.label.merge(Kit.tabular),
    )
}

/**
 * A small status dot: green for running, red for error, muted for any other state.
 */
@Composable
internal fun StatusDot(state: String) {
    // The state string is matched exactly; a state with other casing falls through to muted.
    when (state) {
        "running" -> if (reduceMotion()) {
            // With reduced motion on, a running strategy gets a steady green dot instead of a
            // pulse.
            Spacer(Modifier.size(dotSize).background(AppTheme.theme().positive, dotShape))
        } else {
            // A running strategy's dot pulses between faint and full.
            val pulse by rememberInfiniteTransition("live").animateFloat(
                0.25f,
                1.0f,
                infiniteRepeatable(tween(800, easing = motionEasing), RepeatMode.Reverse),
                "a",
            )
            // The alpha is applied in graphicsLayer, so each animation frame redraws the dot
            // without recomposing it.
            Spacer(
                Modifier
                    .size(dotSize)
                    .graphicsLayer { alpha = pulse }
                    .background(AppTheme.theme().positive, dotShape)
            )
        }
        "error" -> Spacer(Modifier.size(dotSize).background(AppTheme.theme().negative, dotShape))
        else -> Spacer(Modifier.size(dotSize).background(AppTheme.theme().muted, dotShape))
    }
}

/**
 * The strategies screen: loads and polls the list, then lays out list and detail by window width.
 */
@Composable
internal fun StrategiesTab() {
    // Paper.state carries the list, loaded flag, error and mock flag.
    val state by Paper.state.collectAsState()
    // A new RefreshBus tick restarts the polling effect below.
    val tick by RefreshBus.tick.collectAsState()
    // Last refresh-bus tick that was answered with a refresh.
    val seen = remember { intArrayOf(tick) }
    // Shared with the list and detail for their own launches.
    val scope = rememberCoroutineScope()
    // 600 dp is the split between two panes and list-plus-sheet.
    val wide = windowSize().widthDp >= 600
    // Saved so the picked strategy survives recreation.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var sheetOpen by rememberSaveable { mutableStateOf(false) }
    // Window bounds of each card by strategy id, filled by StrategyCard as it is laid out.
    val bounds = remember { HashMap<String, Rect>() }

    // Restarts on every tick; the old loop is cancelled, so only one poll runs at a time.
    LaunchedWhileStarted(tick) {
        // A new bus tick forces a reload; afterwards poll on the power-scaled interval.
        val changed = tick != seen[0]
        // Recorded before the refresh, so a retry of the same tick does not force again.
        seen[0] = tick
        Paper.refresh(changed)
        while (true) {
            // Example: a multiplier of 2 polls every 60 seconds instead of every 30.
            delay(Power.mult() * 30000L)
            Paper.refresh()
        }
    }

    // In the wide layout, the selection falls back to the first strategy when nothing is picked or
    // the picked id is gone.
    val items = state.items
    val selected = items.firstOrNull { it.id == selectedId }
    val id = selected?.id ?: items.firstOrNull()?.id

    // The loading, content and error states share one column with the sheet.
    Column(verticalArrangement = Arrangement.spacedBy(SectionGap)) {
        // A spinner until the first load finishes.
        if (!state.loaded) {
            Panel(highlighted = false) {
                CircularProgressIndicator()
            }
        } else if (state.error == null || items.isNotEmpty()) {
            // Loaded with no strategies and no error: the empty state.
            if (items.isEmpty()) {
                EmptyState(
                    "No strategies yet",
                    "Press Publish in the strategy IDE at backtest.example. The strategy then trades with paper money on real prices, and shows up here.",
                    detail = null,
                )
            } else if (wide) {
                // List on the left at 40% width, detail on the right; back from the detail clears
                // the selection, and the fallback then shows the first strategy again.
                TwoPane(
                    true,
                    { StrategyList(state, id, scope, bounds) { selectedId = it.id } },
                    // The detail is several panels: a column of them (the pane itself stacks).
                    { Column(verticalArrangement = Arrangement.spacedBy(Spacing.medium)) { if (id != null) StrategyDetail(id, scope, true) { selectedId = null } } },
                    fraction = 0.4f,
                )
            } else {
                // Narrow: no row is marked as selected; a tap picks the strategy and opens the
                // sheet.
                StrategyList(state, null, scope, bounds) {
                    selectedId = it.id
                    sheetOpen = true
                }
            }
        } else {
            // Only reached with an error and no items; retry launches a plain refresh.
            ErrorState(
                state.error ?: "",
                onRetry = { scope.launch { Paper.refresh() } },
                title = "Strategies did not load",
            )
        }

        // The sheet needs both the open flag and the id still being in the list; a strategy that
        // vanished closes the sheet.
        val sheetStrategy = if (!wide && sheetOpen) items.firstOrNull { it.id == selectedId } else null
        if (sheetStrategy != null) {
            // Bounds of the tapped card, or Rect.Zero when it was never laid out.
            val origin = bounds[sheetStrategy.id] ?: Rect.Zero
            // Dismissing the sheet only clears sheetOpen; selectedId stays for the next open.
            ScreenSizeSection({ sheetOpen = false }) {
                // The detail scrolls inside the sheet.
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // isExpanded is false here, so multi-leg books show one chart rather than the
                    // grid.
                    StrategyDetail(sheetStrategy.id, scope, false) { sheetOpen = false }
                }
            }
        }
    }
}

/**
 * One card in the strategy list; records its window bounds and can fold its body.
 */
@Composable
internal fun StrategyCard(
    strategy: PaperStrategy,
    index: Int,
    selected: Boolean,
    bounds: HashMap<String, Rect>,
    onClick: (PaperStrategy) -> Unit,
) {
    // The fold flag is stored in the app's key-value store under a per-strategy key.
    val store: MarketsStore = MarketsEnv.store
    val foldKey = "strat_fold_" + strategy.id
    // Read once per strategy id; "1" means folded, any other value or none means open.
    val folded = remember(strategy.id) { mutableStateOf(store.kvGet(foldKey) == "1") }
    // The chevron turns to -90 degrees when folded and back to 0 when open.
    val chevron = animateFloatAsState(if (folded.value) -90f else 0f, RenderParams.primarySpec(), label = "stratFold")
    // true = in profit, false = in loss, null = flat.
    val up: Boolean? = if (strategy.pnl > 0.0) true else if (strategy.pnl < 0.0) false else null

    // Bounds are written on every layout pass, so the map keeps each card's latest position;
    // staggerIn(index) offsets the card's entry by its list index.
    val base = Modifier
        .onGloballyPositioned { bounds[strategy.id] = it.boundsInWindow() }
        .staggerIn(index)
    // Only the selected card gets the accent border in the card shape.
    val cardModifier = if (selected) base.border(Borders.selectedWidth, AppTheme.current().accent, AppShapes.card()) else base

    // The border is on the outer Box so it wraps the whole panel.
    Box(cardModifier) {
        // Tapping anywhere on the panel calls onClick with this strategy.
        Panel(Modifier.fillMaxWidth(), { onClick(strategy) }, highlighted = false) {
            // The body gets the fold state and store to write the fold flag back.
            StrategyCardLambda(strategy, folded, store, foldKey, chevron, up)(this)
        }
    }
}

/** Loads one paper strategy and lays out its header, action dialogs, legs, trades and panels. */
@Composable
internal fun StrategyDetail(
  id: String,
  scope: CoroutineScope,
  isExpanded: Boolean,
  onBack: () -> Unit,
) {
  // Snackbar host used to report action results.
  val snack = PanelContent.panelLocal.current
  val paperState by Paper.state.collectAsState()
  // Ticks restart the detail loop; compared with busAtOpen to decide on forcing.
  val tick by RefreshBus.tick.collectAsState()
  // The bus tick seen when this strategy was opened.
  val busAtOpen = remember(id) { tick }
  // The list's copy of this strategy, shown before the detail arrives.
  val listed = paperState.items.firstOrNull { it.id == id }
  // A loaded strategy lives in Paper's cache, keyed by id.
  var detail by remember(id) { mutableStateOf(Paper.cachedDetail(id)) }
  // Error text only used while there is no detail to show.
  var err by remember(id) { mutableStateOf<String?>(null) }
  // Bumping this restarts the loop and lets its first read force; it is also handed to the action
  // helpers.
  val reloadState = remember(id) { mutableIntStateOf(0) }
  // A delegate over the same state object the helpers receive.
  var reload by reloadState
  // An action under way.
  val busyState = remember(id) { mutableStateOf(false) }
  // The confirmation dialog on screen, by action name.
  val pendingState = remember(id) { mutableStateOf<String?>(null) }
  // Delegate over pendingState for reading and clearing in this function.
  var pending by pendingState
  // The capital typed into the reset dialog.
  val capitalState = remember(id) { mutableStateOf("") }
  // Saveable, so a chosen live action survives recreation while pending and busy start again
  // as empty.
  var liveAction by rememberSaveable(id) { mutableStateOf<String?>(null) }
  // Keep refreshing while this page is open so a new trade or mark shows up.
  LaunchedWhileStarted(id, tick, reload) {
    // Reset on each restart of the loop, i.e. per id, tick or reload change.
    var first = true
    while (true) {
      try {
        // Only the first read of a run may force, and only after a bus tick or a reload.
        detail = Paper.detail(id, first && (tick != busAtOpen || reload > 0))
        // A success clears any earlier error.
        err = null
      } catch (e: CancellationException) {
        // Rethrown so leaving the screen or a restart stops the loop instead of being caught as a
        // load error.
        throw e
      } catch (e: Exception) {
        // Keep the card already on screen; only an empty slot becomes an error state.
        if (detail == null) err = e.message ?: "Could not load this strategy"
      }
      // Example: a multiplier of 1 re-reads every 20 seconds.
      delay(Power.mult() * 20_000L)
      // Every read after the first in a run is a plain one.
      first = false
    }
  }
  // Copied into a val so the null checks below apply to one value.
  val fullDetail = detail
  // The list entry is preferred for the header; the detail fills in when the strategy is not
  // listed.
  val strategy = listed ?: fullDetail
  // Nothing known yet: show a load error or skeleton cards and stop.
  if (strategy == null) {
    // Retry bumps reload, which restarts the loop with a forced first read.
    if (err != null) {
      ErrorState(err ?: "", onRetry = { reload++ }, title = "This strategy did not load")
    } else {
      // Five skeleton cards stand in while the first read runs.
      Panel(scrollable = false) {
        repeat(5) {
          SkeletonCard()
          Spacer(Modifier.height(12.dp))
        }
      }
    }
    // Nothing below can run without a strategy.
    return
  }
  // The loaded detail wins over the list's card.
  val loaded = fullDetail ?: strategy
  // Recomputed only when the loaded object changes.
  val trades = remember(loaded) { withOpenTrades(loaded) }
  Panel(modifier = Modifier.fillMaxWidth(), scrollable = false) {
    // Header and action row; it receives the shared state holders so its buttons can open dialogs
    // and run actions.
    StrategyDetailColumn(strategy, pendingState, paperState, Handover.liveBlocked, busyState, scope, snack, reloadState, id, capitalState)
  }
  when (pending) {
    "delete" -> ConfirmDialog(
      "Delete " + strategy.name + "?",
      { pending = null },
      "Delete",
      {
        // Cleared first so the dialog closes while the delete runs.
        pending = null
        // onBack runs only when the delete returns. A failure shows its text and clears
        // busy, so Delete can be tried again.
        scope.launch {
          // The action object takes the busy state and onBack so it can report and navigate
          // itself.
          StrategyDetailDeleteAction(id, snack, strategy, onBack, busyState).run()
        }
      },
      message = "The strategy stops and its trades and curves are removed from the server. This cannot be undone.",
      destructive = true,
    )
    "golive" -> GoLiveDialog(
      strategy,
      { pending = null },
      {
        // Live: the page reads the strategy again, and the dialog stays to show the key until Done.
        reload++
        liveAction = "golive"
      },
      { pending = null },
    )
    "kill" -> KillDialog(
      strategy,
      { pending = null },
      {
        // Kill closes its dialog and records the action.
        pending = null
        // Saved, so a recreation still knows a kill was chosen.
        liveAction = "kill"
      },
      {
        // The done callback closes and re-reads the strategy.
        pending = null
        // The bumped reload lets the next read force.
        reload++
      },
    )
    "stop", "start" -> ConfirmDialog(
      (if (pending == "stop") "Stop " else "Start ") + strategy.name + "?",
      { pending = null },
      if (pending == "stop") "Stop" else "Start",
      {
        // Reads pending ("stop" or "start") and clears it; the page re-reads after a failed stop or
        // start too, and the bumped reload lets the first read force.
        startStopAction(strategy, pendingState, id, scope, snack, busyState, reloadState) { sid, action -> startControl(sid, action) }
      },
      message = "This strategy is in LIVE mode, it can trade real money.",
      destructive = pending == "stop",
    )
    "reset" -> ConfirmDialog(
      "Reset " + strategy.name + "?",
      { pending = null },
      "Reset",
      {
        // A capital that is not above 0 keeps the dialog open with a message.
        resetCapitalAction(snack, strategy, capitalState, pendingState, id, scope, busyState, reloadState) { sid, amount -> resetControl(sid, amount) }
      },
      message = "Clears every trade and the equity curve and starts again with the capital below.",
    ) {
      // The capital field edits the shared capitalState that the reset action reads.
      StartingCapitalField(capitalState)
    }
    else -> {}
  }
  // The selected trade's id.
  var selTrade by rememberSaveable(id) { mutableStateOf<String?>(null) }
  // Recomputed only when the loaded strategy changes.
  val legs = remember(loaded) { Paper.legsOf(loaded) }
  // The chart leg: "all" for the whole book, or one leg's symbol.
  var leg by rememberSaveable(id) { mutableStateOf("") }
  // Fall back to the whole book if the selected leg is gone.
  if (leg != "all" && legs.none { it.symbol == leg }) leg = "all"
  // Selecting a trade of another leg switches the chart to that leg.
  LaunchedEffect(selTrade) {
    // Copied to a local so the lookup uses one value.
    val t = selTrade
    // The selected trade among all trades, open ones included.
    val chosen = trades.firstOrNull { it.id == t }
    // The whole book, or a leg tab that matches, already contains this trade's leg.
    if (chosen == null || leg == "all" || chosen.symbol == leg) return@LaunchedEffect
    // Move to the trade's leg when it is one of the tabs.
    if (legs.any { it.symbol == chosen.symbol }) leg = chosen.symbol
  }
  // Tabs only appear when there is more than one leg.
  if (legs.size > 1) {
    // A tab tap sets the saved leg.
    LegTabs(legs, leg) { next -> leg = next }
  }
  // Single-leg books get one chart with no fixed symbol, so its own picker is used.
  if (legs.size <= 1) {
    // Both the header strategy and the loaded one go to the chart.
    TradesChartPanel(strategy, loaded, trades, selTrade) { selTrade = it }
  } else if (leg == "all") {
    // The whole-book view adds the per-leg profit breakdown.
    LegsPanel(legs, trades)
    // Wide detail shows a chart per leg in a grid; each chart is fixed to its leg's symbol.
    if (isExpanded) {
      // The grid builds one cell per leg by index.
      AdaptiveGrid(legs.size, null, 280, 2, Spacing.itemGap) { index ->
        TradesChartPanel(strategy, loaded, trades, selTrade, legs[index].symbol, legs[index], true) { selTrade = it }
      }
    } else {
      // Narrow: only the first leg's chart, fixed to its symbol.
      TradesChartPanel(strategy, loaded, trades, selTrade, legs.first().symbol, legs.first(), false) { selTrade = it }
    }
  } else {
    // One picked leg: its chart, focused on that leg.
    TradesChartPanel(strategy, loaded, trades, selTrade, leg, legs.first { it.symbol == leg }, false) { selTrade = it }
  }
  // Only the list card is known: charts above are drawn, the panels below wait.
  if (fullDetail == null) {
    // A detail error with a listed strategy shows here instead of the header.
    if (err != null) {
      // The whole detail failed: say so once instead of leaving every panel below empty.
      ErrorState(err ?: "", onRetry = { reload++ }, title = "The details did not load")
    } else {
      // Placeholders hold the space the panels will take.
      Panel(scrollable = false) {
        repeat(5) {
          SkeletonCard()
          Spacer(Modifier.height(12.dp))
        }
      }
    }
    // The panels below all need the full detail.
    return
  }
  // A single leg's P&L when one is picked, else the whole equity curve.
  if (leg != "all" && legs.size > 1) {
    // Per-leg profit replaces the equity chart when one leg of a multi-leg book is picked.
    LegPnlPanel(leg, trades)
  } else {
    // Single-leg or whole-book: the equity panel with its curve picker.
    EquityPanel(fullDetail, trades)
  }
  // Metrics, positions, trades, plots and logs follow in that order, all from the full detail.
  MetricsPanel(fullDetail, trades)
  PositionsPanel(fullDetail)
  // The trades list starts filtered to the picked leg's symbol, or to all.
  TradesPanel(fullDetail, trades, selTrade, if (leg == "all") "all" else leg) { selTrade = it }
  // Returns early on its own when there are no plots.
  PlotsPanel(fullDetail)
  // Logs close the page.
  LogsPanel(fullDetail)
}


/**
 * A candle chart for one symbol of a strategy, with trade markers and plot lines, polled like the
 * detail.
 */
@Composable
fun TradesChartPanel(strategy: PaperStrategy, full: PaperStrategy, trades: List<PaperTrade>, selTrade: String?, fixed: String? = null, focusTrade: PaperLeg? = null, focusOpen: Boolean = false, onSelect: (String?) -> Unit) {
    // Symbols from the trades plus the strategy's own list, blanks removed and each kept once, in
    // first-seen order.
    val syms = remember(full) { (trades.map { it.symbol } + full.symbols).filterNot { it.isBlank() }.distinct() }
    // Saved per strategy and fixed symbol, so each fixed panel keeps its own pick.
    var symbolState by rememberSaveable(strategy.id, fixed) { mutableStateOf(syms.firstOrNull().orEmpty()) }
    // Fills a blank pick as soon as symbols become known.
    if (symbolState.isBlank() && syms.isNotEmpty()) symbolState = syms.first()
    // A fixed symbol overrides the picker.
    val symbol = fixed ?: symbolState
    // A tick restarts the chart loop below.
    val tick by RefreshBus.tick.collectAsState()
    // Chart data, error and retry count reset when the strategy or symbol changes.
    var chart by remember(strategy.id, symbol) { mutableStateOf<PaperChart?>(null) }
    var cerr by remember(strategy.id, symbol) { mutableStateOf<String?>(null) }
    // A non-zero retry makes every chart read in that run force.
    var retry by remember(strategy.id, symbol) { mutableIntStateOf(0) }
    // A blank strategy interval is read as "1h".
    val interval = strategy.interval.ifBlank { "1h" }
    // A change of the mock flag also restarts the loop.
    val mock = Paper.state.collectAsState().value.mock
    // Restarts on strategy, symbol, tick, retry or mock changes.
    LaunchedWhileStarted(strategy.id, symbol, tick, retry, mock) {
        // No symbol: nothing to load, the loop never starts.
        if (symbol.isBlank()) return@LaunchedWhileStarted
        while (true) {
            try {
                // The full strategy is passed so the chart call has its trades and plots.
                chart = Paper.chart(full, symbol, interval, retry > 0)
                cerr = null
            } catch (e: CancellationException) {
                // Rethrown so cancel and restart stop the loop.
                throw e
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Only show the error while there is nothing to draw yet.
                if (chart == null) cerr = e.message ?: "No candles"
            }
            // Same power-scaled 20-second wait as the detail loop.
            delay(Power.mult() * 20_000L)
        }
    }
    // This panel's own chart-window. range = how many candles show (0 = all of them); back = how far
    // back from the newest candle the window ends (0 = latest).
    var range by rememberSaveable(strategy.id, fixed) { mutableIntStateOf(0) }
    // Not saved: reset per symbol; the range stays when the symbol changes.
    var back by remember(strategy.id, symbol) { mutableIntStateOf(0) }
    // The price-pane plot picked for focus, cleared per symbol.
    val focusPlotPane = remember(strategy.id, symbol) { mutableStateOf<String?>(null) }
    // Empty until a chart has loaded.
    val cs = chart?.candles ?: emptyList()
    // Example: 500 candles with range 100 and back 50 give m = 100, to = 450 and from = 350. With
    // range 0, m = 500, to clamps to 500 and from = 0, whatever back is.
    val m = if (range == 0) cs.size else minOf(range, cs.size)
    // to never drops below m, so the window always holds m candles even if back goes too far.
    val to = (cs.size - back).coerceIn(minOf(m, cs.size), maxOf(cs.size, 0))
    val from = maxOf(0, to - m)
    // Bring the selected trade into view: switch to its symbol, or pan so its entry and exit are visible.
    LaunchedEffect(selTrade, cs.size) {
        // Nothing selected, or the id is not among the trades: no change.
        val trade = trades.firstOrNull { it.id == selTrade } ?: return@LaunchedEffect
        // A chart fixed to one symbol ignores trades of other symbols.
        if (fixed != null && trade.symbol != symbol) return@LaunchedEffect
        // A known other symbol: switch to it and wait for its candles; this effect runs again when
        // cs.size changes.
        if (trade.symbol.isNotBlank() && trade.symbol != symbol && syms.contains(trade.symbol)) {
            symbolState = trade.symbol
            return@LaunchedEffect
        }
        // No candles yet to pan across.
        if (cs.isEmpty()) return@LaunchedEffect
        // Index of the candle at the trade's entry time.
        val i0 = paperIndexAt(cs, trade.tEntry)
        // An open trade runs to the newest candle.
        val i1 = if (trade.open) cs.lastIndex else paperIndexAt(cs, trade.tExit)
        // Pans only when the trade is not already inside the window.
        if (i0 < from || i1 >= to) {
            // Example: 500 candles, m = 100, trade on candles 100 to 140: mid = 120, back = 500 -
            // 170 = 330, so to = 170, from = 70 and the trade sits in the window.
            val mid = (i0 + i1) / 2
            back = (cs.size - minOf(cs.size, m / 2 + mid)).coerceAtLeast(0)
        }
    }
    // Trades on this symbol (or without one); falls back to the chart's own trades.
    val openTrades = remember(trades, symbol, chart) {
        // Trades without a symbol show on every chart.
        trades.filter { (it.symbol == symbol) || it.symbol.isBlank() }.ifEmpty { chart?.trades ?: emptyList() }
    }
    // Price-pane plots of the strategy, each paired with a palette colour.
    val paletteName = AppTheme.current().isDark
    // Example: the first price-pane plot takes palette colour 1, the second colour 2, wrapping to
    // 0 at the end of the palette.
    val chartPins = remember(full, paletteName) {
        // Pane names are compared in lower case against the set of price-pane names.
        full.plots.filter { it.pane.lowercase() in OPEN_PLOT_PANES }
            .mapIndexed { i, p -> Pair(p, AppTheme.current().series[(i + 1) % AppTheme.current().series.size]) }
    }

    // freeze is off, so the chart keeps updating while shown.
    Panel(Modifier.fillMaxSize(), freeze = false) {
            // Symbol picker + trade-marker legend.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Symbol picker row: label, dropdown, marker key, focus label.
                Text("Chart", color = ChartPalette.sky, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(6.dp))
                // A pick here only changes symbolState; a fixed panel still shows its fixed
                // symbol.
                CoinDropdown(syms, symbol) { symbolState = it }
                Spacer(Modifier.width(8.dp))
                // The legend text explains the marker shapes.
                Text("▲ buy · ▼ sell · filled = closed trade · hollow = open", color = ChartPalette.textDim, fontSize = 10.sp)
                // The focus label appears only while a plot is focused.
                if (focusPlotPane.value != null) {
                    // Clicking the label clears the focused plot.
                    Spacer(Modifier.width(10.dp))
                    // Tapping the label or the × clears the focus.
                    Text(
                        "${focusPlotPane.value} focused",
                        color = ChartPalette.amber, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { focusPlotPane.value = null },
                    )
                    Text("×", color = ChartPalette.amber, fontSize = 10.sp, modifier = Modifier.clickable { focusPlotPane.value = null })
                }
                // Pushes the row's content to the start.
                Spacer(Modifier.weight(1f))
            }
            // Gap between the picker row and the chart.
            Spacer(Modifier.height(6.dp))
            // The chart or one of the status texts.
            Box(Modifier.fillMaxWidth()) {
                // Blank symbol, then loading or error, then the chart.
                when {
                    // Shown when neither trades nor the strategy name a symbol.
                    symbol.isBlank() -> Text("No symbol.", color = ChartPalette.textDim, fontSize = 11.sp)
                    // The error text is tappable and bumps retry, which restarts the loop with
                    // forced reads.
                    cs.isEmpty() -> Text(
                        cerr ?: "Loading chart…", color = ChartPalette.textDim, fontSize = 11.sp,
                        modifier = Modifier.clickable(enabled = cerr != null) { retry++ },
                    )
                    else -> ChartView(
                        cs, from = from, to = to, count = m, onRangeChange = { range = it }, onBackChange = { back = it },
                        emptyLabel = "", tradeable = symbol, trades = openTrades, showAggTrades = false, aggTrades = trades,
                        plots = full.plots.filter { it.pane.lowercase() !in OPEN_PLOT_PANES }, pins = remember { PinState() }, showKeyHints = false,
                        focusPlot = focusPlotPane.value, onFocusPlot = { focusPlotPane.value = it },
                        available = PANE_NAMES.drop(1),
                        predictLines = emptyList(),
                        chartPins = chartPins, focusTrade = focusTrade?.takeIf { leg -> leg.symbol == symbol }, openDetail = focusOpen,
                        selectedTrade = selTrade,
                        onViewChart = { leg -> trades.firstOrNull { it.symbol == leg.symbol }?.let { onSelect(it.id) } },
                        initialTf = interval,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
    }
}

    /**
     * The strategy's trade list with saved sort, filter and show-all state.
     */
    @Composable
    internal fun TradesPanel(
        strategy: PaperStrategy,
        trades: List<PaperTrade>,
        selTrade: String?,
        initialFilter: String,
        onPick: (String) -> Unit,
    ) {
        // The three states are saved per strategy; the filter also resets when initialFilter
        // changes, e.g. on a leg switch.
        val sortState = rememberSaveable(strategy.id) { mutableStateOf("time") }
        val sortKey by sortState
        // Starts from the detail's leg filter: "all" or a symbol.
        val filterState = rememberSaveable(strategy.id, initialFilter) { mutableStateOf(initialFilter) }
        val filterKey by filterState
        // Saved per strategy only.
        val showAllState = rememberSaveable(strategy.id) { mutableStateOf(false) }
        val showAll by showAllState
        // Distinct non-blank symbols, offered as extra filters
        val symbols = remember(trades) {
            // These symbols are listed as extra filter choices.
            trades.map { it.symbol }.filter { it.isNotBlank() }.distinct()
        }
        // Recomputed only when trades, sort or filter change.
        val filtered = remember(trades, sortKey, filterKey) {
            // "win" and "loss" cover closed trades only; a trade at exactly 0 is in neither. Any
            // other key is read as a symbol.
            val matching = trades.filter { trade ->
                when (filterKey) {
                    "all" -> true
                    "win" -> !trade.open && trade.pnl > 0.0
                    "loss" -> !trade.open && trade.pnl < 0.0
                    else -> trade.symbol == filterKey
                }
            }
            // "best" puts the highest profit first, "worst" the lowest; any other key sorts by
            // time.
            when (sortKey) {
                "best" -> matching.sortedByDescending { it.pnl }
                "worst" -> matching.sortedBy { it.pnl }
                // Open trades first, then the latest exits
                else -> matching.sortedByDescending { if (it.open) Long.MAX_VALUE else it.tExit }
            }
        }
        // Only six trades are shown until show-all is on.
        val shown = if (showAll) filtered else filtered.take(6)
        // The content gets the state holders so its controls can change sort, filter and show-all.
        Panel(Modifier.fillMaxWidth(), highlighted = false) {
            TradesPanelContent(trades, sortState, filtered, showAllState, filterState, symbols, shown, selTrade, onPick)(this)
        }
    }

    // Stored equity series, or one rebuilt from the closed trades
    internal fun equityOf(strategy: PaperStrategy): PaperSeries? {
        // A stored series is used unchanged.
        strategy.equitySeries?.let { return it }
        // Closed trades in exit order form the steps of the rebuilt curve.
        val closed = strategy.trades.filter { !it.open }.sortedBy { it.tExit }
        // No closed trades or no positive capital: there is no curve to draw.
        if (closed.isEmpty() || strategy.capital0 <= 0.0) {
            return null
        }
        // Example: capital 1000, trades of +50 and -20, current equity 1040 give values 1000,
        // 1050, 1030, 1040 at start, first exit, second exit and now.
        val times = ArrayList<Long>()
        val values = ArrayList<Double>()
        var equity = strategy.capital0
        // The start time falls back to the first closed trade's entry when the strategy reports
        // none.
        times.add(strategy.startedAt.takeIf { it > 0L } ?: closed.first().tEntry)
        values.add(equity)
        for (trade in closed) {
            equity += trade.pnl
            times.add(trade.tExit)
            values.add(equity)
        }
        // The last point is the strategy's current equity at the current time, so open profit
        // shows at the end.
        times.add(System.currentTimeMillis())
        values.add(strategy.equity)
        return PaperSeries(times, values)
    }

    /**
     * Basket legs read "X basket"; others read symbol, role and absolute weight, e.g. a short at
     * -0.75 reads "X short 0.75".
     */
    internal fun legChip(leg: PaperLeg): String =
        if (leg.role == "basket") {
            "${paperBase(leg.symbol)} basket"
        } else {
            "${paperBase(leg.symbol)} ${leg.role} ${"%.2f".format(abs(leg.weight))}"
        }

    /**
     * Long is positive, short uses the error colour, and any other role is muted.
     */
    internal fun legColor(leg: PaperLeg): Color =
        when (leg.role) {
            "long" -> AppTheme.current().positive
            "short" -> AppTheme.current().error
            else -> AppTheme.current().muted
        }
