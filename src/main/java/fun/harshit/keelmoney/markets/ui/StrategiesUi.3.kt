package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import design.IconAction
import design.KeyValues
import design.KitIcons
import design.MutedText
import design.Pill
import design.SectionHeader
import design.StatCell
import design.cardShape
import design.hairline
import design.itemGap
import design.palette
import design.panelSpacing
import design.sectionGap
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperTrade

/** Totals across every paper strategy: capital, equity, profit or loss, and today's or open-trade result. */
@Composable
private fun SummaryCard(state: Paper.State) {
    val strategies = state.items
    val running = strategies.count { it.status == "running" }
    val initialAll = strategies.sumOf { it.capital0 }
    val equityAll = strategies.sumOf { it.equity }
    val pnlAll = equityAll - initialAll
    // Zero capital, including an empty list, gives 0% instead of dividing by zero; capital 1000
    // and equity 1100 give 10%.
    val pctAll = if (initialAll > 0) (pnlAll / initialAll) * 100 else 0.0
    // Today's figure only when every strategy reports one.
    val todayAll = if (strategies.isNotEmpty() && strategies.all { it.pnlToday != null })
        // Every entry is already known to be non-null here, so the zero fallback never applies and
        // only satisfies the type.
        strategies.sumOf { it.pnlToday ?: 0.0 } else null
    // Amounts are in USDT only when every strategy runs on Binance.
    val unit = if (strategies.isNotEmpty() && strategies.all { it.exchange.equals("binance", true) }) "USDT" else ""
    Panel(Modifier.panelSpacing(), accent = false) {
        SectionHeader(
            "Paper trading", subtitle = "$running running of ${strategies.size}" +
                if (unit.isNotEmpty()) "  ·  amounts in $unit" else "",
            trailing = {
                if (state.offline) Pill("OFFLINE", Modifier, palette().pending)
            },
        )
        if (state.offline)
            MutedText(
                "The server did not answer; these are the last numbers saved on this phone.",
                Modifier.padding(bottom = sectionGap),
                palette().muted,
            )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(itemGap)) {
            StatCell("Capital", paperMoney(initialAll), Modifier.weight(1f))
            StatCell("Equity now", paperMoney(equityAll), Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth().padding(top = itemGap), horizontalArrangement = Arrangement.spacedBy(itemGap)) {
            StatCell(
                "Profit / loss, all time", paperSigned(pnlAll), Modifier.weight(1f), sub = paperPct(pctAll),
                trend = if (pnlAll > 0) true else if (pnlAll < 0) false else null,
                color = paperColor(pnlAll),
            )
            if (todayAll != null)
                StatCell(
                    "Today", paperSigned(todayAll), Modifier.weight(1f),
                    sub = if (initialAll > 0) paperPct(todayAll / initialAll * 100) else null,
                    trend = if (todayAll > 0) true else if (todayAll < 0) false else null,
                    color = paperColor(todayAll),
                )
            else {
                // If any strategy lacks today's figure, the open-trade total replaces it, so the
                // second row always holds two cells.
                val openAll = strategies.sumOf { it.unrealized }
                StatCell("Open trades", paperSigned(openAll), Modifier.weight(1f), color = paperColor(openAll))
            }
        }
    }
}

/**
 * One simulated trade, drawn as a small coloured card.
 *
 * The card is tinted by where the trade ran, live or paper. When that is unknown it takes
 * the open-trade colour while the trade is still open, and otherwise the colour of its
 * profit or loss.
 */
@Composable
private fun TradeCard(t: PaperTrade, onClick: () -> Unit) {
    // The theme is read once for the whole card.
    val b = palette()
    // A known live or paper source always decides the tint, even when the result is a loss.
    val accent = when (t.real) {
        true -> b.live; false -> b.paper; null -> if (t.open) b.pending else
            paperColor(t.pnl)
    }
    Column(
        Modifier.fillMaxWidth().padding(top = sectionGap)
            .background(accent.copy(alpha = 0.1f), cardShape)
            .border(hairline, accent.copy(alpha = 0.6f), cardShape)
            .padding(itemGap)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(paperBase(t.symbol) + " " + t.side.lowercase() +
                    (if (t.open) ", still open" else ""),
                    style = b.type.cardTitle)
                Text((if (t.open) "Open " else "") + paperSigned(t.pnl) + "  " + paperPct(t.pnlPct),
                    color = if (t.open) b.pending else paperColor(t.pnl),
                    style = b.type.body.merge(Kit.tabular))
            }
            // The pill appears only when the source is known; an unknown source shows no pill.
            t.real?.let {
                Pill(if (it) "LIVE" else "PAPER",
                    Modifier.padding(end = sectionGap),
                    if (it) b.live else b.paper)
            }
            IconAction(onClick, "Close the trade card", tint = b.iconTint, icon = KitIcons.Close)
        }
        KeyValues(listOf(
            "In" to "${paperTime(t.tEntry)}\n@ ${paperPx(t.entry)}",
            "Out" to if (t.open) "open" else "${paperTime(t.tExit)}\n@ ${paperPx(t.exit)}",
            "Quantity" to qtyText(t.qty),
            "Fees" to "%.2f".format(t.fees),
            "Reason" to t.tag.let { if (it.isBlank()) "-" else it },
        ), Modifier.padding(top = sectionGap), columns = 3)
    }
}
