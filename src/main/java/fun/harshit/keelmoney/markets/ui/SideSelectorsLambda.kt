/*
 * Draws three option pickers for market, interval and side. Each onSelect lambda writes the chosen
 * option straight into the matching MutableState. That recomposes every reader of that holder,
 * including the setup actions that pass these holders to runBacktest. Each option list is a fixed
 * list of pairs rebuilt on every composition.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.OptionList
import app.ui.*

/** Market, interval and side pickers of the backtest setup. */
internal class SideSelectorsLambda(
    private val market: MutableState<String>,
    private val interval: MutableState<String>,
    private val side: MutableState<String>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val markets = listOf(Pair("Binance", "Spot"), Pair("Binance Perp", "Perpetual"))
        OptionList(markets, this.market.value, { this.market.value = it })
        val intervals = listOf(Pair("1d", "1d"), Pair("1h", "1h"), Pair("1m", "1m"))
        OptionList(intervals, this.interval.value, { this.interval.value = it })
        val sides = listOf(Pair("long", "Long"), Pair("short", "Short"), Pair("both", "Both"))
        OptionList(
            options = sides,
            selected = side.value,
            onSelect = { side.value = it },
        )
    }
}
