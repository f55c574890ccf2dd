/*
 * Draws a strategy's equity curve with a switch between total, realized and unrealized series, a
 * tappable chart, a legend and a readout of the tapped point. The chosen mode decides which series
 * builder fills eq, and that one series feeds both the chart and the readout. The mode and the
 * tapped index are held in state keyed by the strategy id.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.HintLabel as Hint
import app.ui.Spacing
import app.ui.AppTheme as UiTheme
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import app.ui.*

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EquityPanel(s: PaperStrategy, curve: List<PaperPoint>, trades: List<PaperTrade>,
                        split: Boolean, bt: PaperSeries?) {
    // Both states are keyed by s.id, so showing another strategy resets the mode to total and
    // clears the tapped point.
    var mode by remember(s.id) { mutableStateOf("total") }
    var sel by remember(s.id) { mutableStateOf<Int?>(null) }
    val eq = if (mode == "total") buildEquitySeries(s, curve, trades)
             else buildPeriodEquity(s, curve, trades, mode)
    // In total mode the chart's baseline is the first point of the series, falling back to
    // capital0 when there is none; realized and unrealized series use capital0.
    val base = if (mode == "total") (eq?.v?.firstOrNull()?.toDouble() ?: s.capital0) else s.capital0
    Column(Modifier.fillMaxWidth()) {
        ComposeHelpers.listItem("Equity", secondary = "Money over time, with the stretches below the previous high shaded red")
        // Mode picker, shown only when there's a split to show.
        if (split) {
            OptionList(
                listOf("total" to "Total",
                       "real" to "Realized",
                       "unreal" to "Unrealized"),
                selected = mode, onSelect = { mode = it },
                modifier = Modifier.padding(bottom = Spacing.medium),
            )
        }
        // A line needs two points, so a null series or one with a single point shows the hint at
        // the bottom instead.
        if (eq != null && eq.size >= 2) {
            PaperEquityChart(eq, capital0 = base, trades = trades, selected = sel,
                onSelect = { sel = it }, bt = bt, splitAt = s.startedAt)
            FlowRow(Modifier.fillMaxWidth().padding(top = Spacing.small),
                horizontalArrangement = Arrangement.spacedBy(Spacing.large),
                verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
                // Any strategy mode other than live is labelled paper.
                LegendDot(UiTheme.current.accent, if (s.mode != "live") "paper" else "live")
                LegendDot(UiTheme.current.loss, "below the high")
                if (bt != null) {
                    LegendDot(UiTheme.current.muted, "backtest (dashed)")
                    LegendDot(UiTheme.current.highlight, "deployed")
                }
                Text("| = a closed trade", style = UiTheme.current.type.caption,
                    color = UiTheme.current.muted)
            }
            // The stored index is range-checked because switching mode can swap in a shorter
            // series while sel keeps its old value.
            val i = sel?.takeIf { it in 0 until eq.size }
            if (i != null) {
                // The distance below the high is only shown on the total line.
                val high = if (mode == "total") eq.v.take(i + 1).maxOrNull()?.toDouble() ?: eq.v[i].toDouble()
                           else eq.v[i].toDouble()
                // This is the change against starting capital, so a value of 110 on a capital0 of
                // 100 gives 10; a capital0 of zero or less gives 0.0 rather than dividing by it.
                val vs = if (mode == "total")
                    "   " + paperPct(if (s.capital0 > 0) (eq.v[i] / s.capital0 - 1) * 100 else 0.0) else ""
                val below = if (mode == "total" && high > eq.v[i])
                    "   " + "%.1f".format((high - eq.v[i]) / high * 100) + "% below the high" else ""
                Text(paperTime(eq.t[i]) + "   value " + paperMoney(eq.v[i].toDouble()) + vs + below,
                    Modifier.padding(top = Spacing.medium),
                    style = UiTheme.current.type.body.merge(Kit.tabular))
            } else Hint((if (bt != null) "Tap the curve to read a point. The dashed grey line is the backtest, rebased to meet the start of the live run."
                        else "Tap the curve to read a point. The dashed line is the starting capital."),
                Modifier.padding(top = Spacing.medium))
        } else Hint("No curve yet. It appears after the first bars or closed trades.")
    }
}
