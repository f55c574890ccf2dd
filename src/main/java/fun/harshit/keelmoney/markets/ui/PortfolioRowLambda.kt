/*
 * Renders the trailing side of one portfolio row. It shows the holding's market value at the last
 * price and a coloured gain or loss line with its percentage, and it offers a control that deletes
 * the holding. Every figure arrives already computed from the caller, so this code only formats
 * them. Removal writes directly to the shared holdings state, persists the new list through
 * MarketBoard.saveHoldings, and posts a snackbar whose action restores and re-saves the earlier
 * list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.ui.Alignment
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.KeyedHandlers
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.Holding
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Markets

/** The trailing part of one holding row: its value, its gain or loss, and a remove button. */
@Composable
internal fun PortfolioRowLambda(
    holding: Holding,
    snack: KeyedHandlers,
    last: Double?,
    pnl: Double?,
    p: Double?,
    holdings: MutableState<List<Holding>>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(SpacingScale.large()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While last is null the value shows "…". Otherwise it is last times qty in the holding's
        // market: last 120.0 with qty 5 shows 600.0.
        Column(
            horizontalAlignment = Alignment.End,
            content = {
                Text(
                    if (last == null) "…"
                    else MarketBoard.money(holding.market, last * holding.qty),
                    style = AppTheme.current().typography.body.merge(Kit.tabular),
                )
                if (pnl != null) {
                    // The arrow is chosen from the sign of pnl and the amount is written as an
                    // absolute value, so the minus never doubles. A pnl of -37.5 reads "▼ -", then
                    // 37.5, then pct(p), where p is null when the cost was zero.
                    val text = buildString {
                        append(if (pnl >= 0) "▲ +" else "▼ -")
                        append(MarketBoard.money(holding.market, kotlin.math.abs(pnl)))
                        append("  ")
                        append(pct(p))
                    }
                    Text(
                        text,
                        color = if (pnl >= 0) gainC else lossC,
                        style = AppTheme.current().typography.caption.merge(Kit.tabular),
                    )
                }
            },
        )
        // The handler is rebuilt only when holding or snack changes. It reads holdings.value at
        // the moment it runs, so it always works on the current list.
        AppTheme.Banner(
            onClick = remember(holding, snack) {
                {
                    // Keep the old list so the snackbar can undo the removal.
                    val before = holdings.value
                    // List minus drops only the first element equal to holding, so if two entries
                    // are equal, one of them stays.
                    holdings.value = holdings.value - holding
                    // Saving after the assignment keeps the stored list the same as the one on
                    // screen.
                    MarketBoard.saveHoldings(holdings.value)
                    snack.registerHandler("Removed ${Markets.label(holding.market, holding.symbol)} holding") {
                        // Undo puts back the whole list captured before removal, which replaces
                        // any edit made to holdings between the removal and the undo.
                        holdings.value = before
                        MarketBoard.saveHoldings(before)
                    }
                }
            },
            label = "Remove ${Markets.label(holding.market, holding.symbol)} holding",
            color = AppTheme.current().muted,
            icon = AppIcons.getIcon("Delete") ?: Icons.Filled.Delete,
        )
    }
}
