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
import app.ui.LocalTheme
import app.ui.Theme
import `fun`.harshit.keelmoney.markets.data.PaperNotReady
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlinx.coroutines.launch
import w0.t0_2
import w0.w0_2
import kotlin.math.abs

private val OPEN_PLOT_PANES = setOf("price", "main", "overlay", "chart")

/** Metric keys and their labels, grouped by topic. */
private val PAPER_GROUPS: List<Pair<String, List<Pair<String, String>>>> = listOf(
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
private fun EquityPanel(s: PaperStrategy, trades: List<PaperTrade>) {
    // The equity series is recomputed only when the strategy object changes.
    val eq = remember(s) { equityOf(s) }
    // Which curve to plot; reset per strategy.
    var curve by rememberSaveable(s.id) { mutableStateOf("total") }
    // The chart point picked by the user; cleared when the strategy or the curve changes.
    var pointIndex by remember(s.id, curve) { mutableStateOf<Int?>(null) }
    // The picker only opens when at least one sub-curve has data. The total curve is always
    // available.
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
        val bt = s.backtest?.equity
        // The backtest is only drawn under the total equity, since the P&L curves are on another
        // scale. The last value must be non-zero because it is the divisor below. At least two
        // points are required.
        if (curve == "total" && selected != null && bt != null && bt.size >= 2 &&
            bt.v.last() != 0.0
        ) {
            // The scale maps the backtest's last value onto the live curve's first. For example, a
            // backtest ending at 10,000 and a live curve starting at 10,500 give 1.05. Every
            // backtest point is multiplied by it, so the two lines join at 10,500.
            val anchor = selected.v.first() / bt.v.last()
            PaperSeries(bt.t, bt.v.map { it * anchor })
        } else null
    }

    Panel(AppTheme.fullWidth(Modifier), padded = false) {
        var showCurveMenu by remember { mutableStateOf(false) }
        Box {
            Row(
                Modifier.clickable(enabled = canCurve) { showCurveMenu = true },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    when (curve) {
                        "real" -> "Banked profit"
                        "unreal" -> "Open positions"
                        else -> "Total equity"
                    },
                )
            }
            DropdownMenu(showCurveMenu, { showCurveMenu = false }) {
                // Options whose curve is null are hidden. The total curve is always listed.
                val opts = listOf(
                    "total" to "Total equity",
                    "real" to "Banked profit",
                    "unreal" to "Open positions",
                ).filter { (id, _) ->
                    id == "total" ||
                        (id == "real" && s.realizedCurve != null) ||
                        (id == "unreal" && s.unrealizedCurve != null)
                }
                for ((id, label) in opts) {
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = { curve = id; showCurveMenu = false },
                    )
                }
            }
        }
        // With capital 10,000, a P&L curve starting at 12 gets a baseline of 0. A curve starting
        // at 9,800 keeps 10,000. The total curve always uses the capital.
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
private fun GoLiveDialog(
    strategy: PaperStrategy,
    onDismiss: () -> Unit,
    onLive: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val platformLocal: t0_2 = w0_2.d.current
    val theme: Theme = LocalTheme.current
    // 0 sends the code, 1 takes the code, 2 shows the live result.
    var step by remember { mutableIntStateOf(0) }
    var code by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var pendingId by remember { mutableStateOf<String?>(null) }
    // sentAt stays 0 until a code has been sent.
    var sentAt by remember { mutableLongStateOf(0L) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    // A strategy that is not ready yet closes the dialog; other failures are shown.
    fun fail(e: Exception) {
        if (e is PaperNotReady) {
            onDismiss()
        } else {
            error = liveError(e)
        }
    }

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
    // Once live, the dialog has no Cancel button and cannot be dismissed. Done is the only way
    // out.
    val dismissible = step < 2
    val dismissText = if (step == 2) null else "Cancel"

    val onCancel: () -> Unit = remember(onDismiss) {
        {
            // pendingId is dropped on cancel so a stale send is not reused.
            pendingId = null
            onDismiss()
        }
    }
    // step, busy, code and pendingId are read through their state holders when the lambda runs, so
    // they need not be keys. The lambda always sees their current values.
    val onConfirm: () -> Unit = remember(onDone, strategy, scope, onLive, onDismiss) {
        {
            // At step 2 the confirm button only closes the dialog. No request is sent.
            if (step >= 2) {
                onDone()
            } else if (!busy) {
                busy = true
                // A previous error is cleared before each new attempt.
                error = null
                scope.launch {
                    try {
                        if (step == 0) {
                            // pendingId and sentAt are set before step moves to 1. The code-entry
                            // step therefore always has the id from this send.
                            pendingId = LiveTrading.sendCode(strategy.id)
                            sentAt = System.currentTimeMillis()
                            step = 1
                        } else {
                            note = LiveTrading.confirm(strategy.id, pendingId, code)
                            // onLive is called only after confirm returns without throwing, and
                            // after the step has moved to 2.
                            step = 2
                            onLive()
                        }
                    } catch (e: Exception) {
                        // On failure the step is left as it was, so the same button retries. A
                        // PaperNotReady closes the dialog instead.
                        fail(e)
                    } finally {
                        busy = false
                    }
                }
            }
        }
    }

    AppTheme.ActionDialog(title, onCancel, confirmText, onConfirm, dismissText, dismissible = dismissible) {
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
