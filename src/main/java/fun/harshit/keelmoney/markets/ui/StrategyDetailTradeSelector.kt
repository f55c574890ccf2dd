/*
 * Shows the trades chart for one leg, passing the current selection down and writing the picked
 * trade back into state shared with the caller.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import app.ui.*

/**
 * Trades chart panel for the leg at a given index; selecting a trade
 * stores it in [selTrade].
 */
internal class StrategyDetailTradeSelector(
    private val strategy: PaperStrategy,
    private val full: PaperStrategy,
    private val trades: List<PaperTrade>,
    private val legs: List<PaperLeg>,
    private val selTrade: MutableState<String?>
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within legs, or this lookup throws.
        val selSym = legs[index].symbol
        val selLeg = legs[index]
        // Remembered on selTrade, so the chart gets the same callback across recompositions; a
        // null argument clears the selection.
        val onSelect = remember(selTrade) {
            { sym: String? -> selTrade.value = sym }
        }
        TradesChartPanel(strategy, full, trades, selTrade.value, selSym, selLeg, true, onSelect)
    }
}
