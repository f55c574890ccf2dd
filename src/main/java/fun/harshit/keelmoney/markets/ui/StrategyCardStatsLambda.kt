/*
 * Builds the stats block that a strategy card shows inside an animated visibility scope. The block
 * has a key/value list of win rate, trade count, worst drawdown and time in market, followed by
 * the open positions. Each percentage field is nullable and shows "-" when it is missing, while
 * the trade count always shows. The positions area is either one muted line when nothing is open
 * or a wrapping row of pills, so the section's height depends on how many positions there are.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.SpacingScale
import app.ui.AppTheme as ThemeTokens
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import app.ui.*

@OptIn(ExperimentalLayoutApi::class)
internal class StrategyCardStatsLambda(
    private val strategy: PaperStrategy
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.fillMaxWidth(1.0f).padding(top = SpacingScale.sectionSpacing()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The nullable properties are copied into locals so that the null checks below
            // smart-cast them to non-null values before formatting.
            val winRatePct = strategy.winRatePct
            val maxDrawdownPct = strategy.maxDrawdownPct
            val exposurePct = strategy.exposurePct
            // Win rate and exposure round to whole numbers, while drawdown keeps one decimal; for
            // example, 62.4 shows as "62%" and 12.34 as "12.3%". Here %% prints a literal percent
            // sign, and String.format follows the default locale, so the decimal separator can
            // differ.
            ComposeHelpers.KeyValueList(
                listOf(
                    Pair(
                        "Winners",
                        if (winRatePct != null) String.format(
                            "%.0f%%",
                            java.lang.Double.valueOf(winRatePct.toDouble())
                        ) else "-"
                    ),
                    Pair("Trades", strategy.tradesCount.toString()),
                    Pair(
                        "Worst drop",
                        if (maxDrawdownPct != null) String.format(
                            "%.1f%%",
                            java.lang.Double.valueOf(maxDrawdownPct.toDouble())
                        ) else "-"
                    ),
                    Pair(
                        "In market",
                        if (exposurePct != null) String.format(
                            "%.0f%%",
                            java.lang.Double.valueOf(exposurePct.toDouble())
                        ) else "-"
                    )
                ),
                panelWidth = 4
            )
            // With no open positions, a single text line replaces the pill row.
            if (strategy.positions.isEmpty()) {
                Text(
                    text = "Flat, no open trade",
                    modifier = Modifier.padding(top = SpacingScale.sectionSpacing()),
                    color = ThemeTokens.current().textSecondary,
                    style = ThemeTokens.current().typography.small
                )
            } else {
                // Pills wrap onto new lines when the width runs out.
                FlowRow(
                    modifier = Modifier.padding(top = SpacingScale.sectionSpacing()),
                    horizontalArrangement = Arrangement.spacedBy(SpacingScale.itemSpacing()),
                    verticalArrangement = Arrangement.spacedBy(SpacingScale.lineSpacing())
                ) {
                    // There is one pill per position, in list order.
                    for (pos in strategy.positions) {
                        PosPill(pos)
                    }
                }
            }
        }
    }
}
