/*
 * Shows one chip for each entry in Markets.MARKETS and marks the chip equal to market as selected.
 * Clicks are reported through onMarket, and the caller keeps the selection.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.Markets

/** A row of market chips, with the current market shown as selected. */
@Composable
internal fun SymbolAdderLambda(
    market: String,
    onMarket: (String) -> Unit,
) {
    // Each click handler is remembered per onMarket and m, so it is rebuilt when the caller passes
    // a new callback.
    Markets.MARKETS.forEach { m ->
        AppTheme.Chip(
            label = m,
            selected = market == m,
            onClick = remember(onMarket, m) { { onMarket(m) } },
        )
    }
}
