/*
 * Renders OrderFlowPanel in a Column, using the market, symbol and flow string states that the
 * caller owns.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChartFlowPanel(
    private val market: MutableState<String>,
    private val symbol: MutableState<String>,
    private val flow: MutableState<String>,
) {
    @Composable
    fun Content() {
        Column {
            // Reading each value here makes Content recompose when any of the three states
            // changes.
            OrderFlowPanel(
                market.value, symbol.value,
                flow.value
            )
        }
    }
}
