package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.AppTheme
import designsystem.BrandDot
import designsystem.ChipRow
import designsystem.ExpandableSection
import designsystem.MenuEntry
import app.ui.SpacingScale
import designsystem.TextLabel
import designsystem.animatedModifier
import designsystem.listItem
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlin.math.abs
import kotlin.math.min

@Composable
private fun LegTabs(legs: List<PaperLeg>, selected: String, onSelectLeg: (PaperLeg) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        ChipRow {
            legTabsContent(selected, onSelectLeg, legs)
        }
        // Only the first long and first short leg are named. The spread line appears only when at
        // least one of each exists.
        val longLeg = legs.filter { it.role == "long" }
        val shortLeg = legs.filter { it.role == "short" }
        // A pair trade shows its spread and hedge ratio, plus any basket legs
        if (longLeg.isNotEmpty() && shortLeg.isNotEmpty()) {
            val longSym = paperBase(longLeg.first().symbol)
            val shortSym = paperBase(shortLeg.first().symbol)
            // The hedge ratio is the absolute weight of the first short leg, to two places: a
            // weight of -0.75 reads "0.75". Formatting uses the default locale, so the decimal
            // mark can be a comma.
            val shortW = String.format("%.2f", abs(shortLeg.first().weight))
            val baskets =
                if (legs.any { it.role == "basket" }) {
                    val basketLegs = legs.filter { it.role == "basket" }
                    ", plus " + basketLegs.joinToString(", ") { paperBase(it.symbol) }
                } else ""
            TextLabel(
                "Spread $longSym/$shortSym, hedge ratio $shortW$baskets",
                modifier = Modifier.padding(start = SpacingScale.spacingB),
            )
        }
    }
}

@Composable
private fun LegendDot(color: Color, label: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingE),
    ) {
        BrandDot(color = color)
        Text(
            label,
            color = AppTheme.current.subtleText,
            style = AppTheme.current.typography.caption
        )
    }
}

@Composable
private fun LegsPanel(legs: List<PaperLeg>, trades: List<PaperTrade>) {
    // This is summed once across all symbols, so every leg body gets the same total.
    val total = trades.fold(0.0) { totalAcc, trade -> totalAcc + trade.pnl }
    Panel(Modifier.animatedModifier, highlighted = false) {
        listItem("Where the money came from", subtitle = "Profit of each ticker the strategy trades")
        legs.forEach { leg ->
            key(leg.symbol) {
                val (realized, unrealized, tradesCount) = legStats(trades, leg.symbol)
                val closed = trades.filter { it.symbol == leg.symbol && !it.open }
                val pnlColor = paperColor(realized + unrealized)
                val header = legChip(leg)
                val summary = "${tradesCount} trades" + when {
                    closed.isNotEmpty() -> {
                        // The win rate counts closed trades only, and the non-empty check rules
                        // out dividing by zero. A pnl of exactly 0 is not a winner, so 3 winners
                        // out of 4 closed trades shows "75% winners".
                        val winners = closed.count { it.pnl > 0.0 }
                        "  \u00B7  ${String.format("%.0f", winners * 100.0 / closed.size)}% winners"
                    }

                    else -> ""
                } + when {
                    // The open segment is hidden only when unrealized is exactly zero.
                    unrealized != 0.0 -> "  \u00B7  open ${paperSigned(unrealized)}"
                    else -> ""
                } + run {
                    // Signed notional of the open trades, priced at exit when known, else at entry
                    val openDelta = trades.filter { it.symbol == leg.symbol && it.open }
                        .takeIf { it.isNotEmpty() }
                        ?.fold(0.0) { deltaSum, trade ->
                            deltaSum + (trade.qty * (if (trade.isLong) 1 else -1) * (if (trade.exit > 0.0) trade.exit else trade.entry))
                        }
                    // openDelta is null only when the symbol has no open trades, which hides the
                    // segment. A sum of exactly zero still shows. Example: long 10 at exit 5 plus
                    // short 4 at entry 20 (no exit) gives 50 - 80 = -30.
                    if (openDelta != null) "  \u00B7  delta ${paperSigned(openDelta)}" else ""
                }
                MenuEntry(
                    title = header,
                    subtitle = summary,
                    header = {
                        legsPanelHeader(leg)
                    },
                    body = {
                        legsPanelBody(
                            realized,
                            unrealized,
                            pnlColor,
                            total
                        )
                    }
                )
            }
        }
    }
}

@Composable
private fun LogsPanel(
    strategy: PaperStrategy
) {
    Panel(Modifier.animatedModifier, highlighted = false) {
        ExpandableSection(
            title = "Logs",
            subtitle = "Last ${min(100, strategy.logs.size)} lines from the strategy",
            alwaysExpanded = true,
            dense = false,
        ) {
            logsPanelContent(strategy)
        }
    }
}
