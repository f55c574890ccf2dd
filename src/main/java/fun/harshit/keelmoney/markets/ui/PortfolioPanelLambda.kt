/*
 * Builds the portfolio section from three shared states: the holdings, the quotes keyed by market
 * and symbol, and the adding flag. The header button and the empty-state button both set adding to
 * true. Holdings are grouped by the currency MarketBoard reports for their market, and each group
 * emits its rows and then a total line. Price figures for each row are computed here and passed to
 * PortfolioRowLambda, along with the holdings state it needs to delete entries.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme.EmptyState as staggered
import app.ui.ButtonVariant
import app.ui.ComposeHelpers
import app.ui.KeyedHandlers
import app.ui.SmallLabel
import app.ui.SpacingScale
import app.ui.TextLabel
import app.ui.actionButton
import `fun`.harshit.keelmoney.markets.data.Holding
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Quote

/** The portfolio section: a header with an add button, each holding, and a total per currency. */
@Composable
fun PortfolioPanelLambda(
    adding: MutableState<Boolean>,
    holdings: MutableState<List<Holding>>,
    quotes: MutableState<Map<Pair<String, String>, Quote>>,
    snack: KeyedHandlers,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SmallLabel("Portfolio", Modifier.weight(1f))
        actionButton(
            text = "Add holding",
            onClick = remember { { adding.value = true } },
            variant = ButtonVariant.Tonal,
            icon = AppIcons.getIcon("Add") ?: Icons.Filled.Add,
        )
    }
    TextLabel(
        "Your own entries: nothing is connected to a broker, and it is stored only on this phone.",
    )
    // With no holdings the grouping loop below has nothing to iterate, so only this empty state
    // appears under the header.
    if (holdings.value.isEmpty()) {
        ComposeHelpers.EmptyState(
            title = "No holdings yet",
            message = "Add what you own and what you paid.",
            detail = null,
            actionLabel = "Add holding",
            onAction = remember { { adding.value = true } },
        )
    }
    // Holdings grouped by currency, each group with its own total.
    val totals = LinkedHashMap<String, MutableList<Holding>>()
    // LinkedHashMap keeps currencies in the order their first holding appears, so the groups
    // follow list order.
    for (h in holdings.value) totals.getOrPut(MarketBoard.currency(h.market)) { mutableListOf() }.add(h)
    for ((currency, rows) in totals) {
        var value = 0.0
        var paid = 0.0
        for ((i, h) in rows.withIndex()) {
            val q = quotes.value[h.market to h.symbol]
            val last = q?.last
            // A holding with no quote is valued at its cost, so it adds equally to paid and value
            // and nothing to the group gain. For example, qty 10 at cost 50 adds 500 to each.
            paid += h.cost * h.qty
            value += (last ?: h.cost) * h.qty
            val pnl = if (last == null) null else h.qty * (last - h.cost)
            // Percent is null when the cost is zero, which avoids a division by zero. Cost 80 with
            // last 100 gives 25.0.
            val p = if (last == null || h.cost == 0.0) null else (last - h.cost) / h.cost * 100
            // The key combines market, symbol, qty and cost, so editing the quantity or cost gives
            // the row a new identity.
            key(h.market, h.symbol, h.qty, h.cost) {
                ComposeHelpers.MenuEntry(
                    title = Markets.label(h.market, h.symbol),
                    modifier = Modifier.staggered(i),
                    subtitle = trim(h.qty) + " @ " + MarketBoard.money(h.market, h.cost),
                    trailing = { PortfolioRowLambda(h, snack, last, pnl, p, holdings) },
                )
            }
        }
        val pnl = value - paid
        val text = buildString {
            append("Total in ")
            append(currency)
            append(": ")
            // Only "₹" maps to NSE formatting, and every other currency is formatted as US.
            append(MarketBoard.money(if (currency == "₹") "NSE" else "US", value))
            append("  ·  ")
            append(if (pnl >= 0) "+" else "-")
            append(MarketBoard.money(if (currency == "₹") "NSE" else "US", kotlin.math.abs(pnl)))
            // The percentage is left out when paid is 0, for example when every cost in the group
            // is zero.
            if (paid > 0) {
                append("  (")
                append(pct(pnl / paid * 100))
                append(")")
            }
        }
        Text(
            text,
            modifier = Modifier.padding(top = SpacingScale.small()),
            color = if (pnl >= 0) gainC else lossC,
            style = AppTheme.current().typography.title.merge(Kit.tabular),
        )
    }
}
