/*
 * Stacks two themed sections in a Column, a style row and a spread row, and builds both fresh from
 * the constructor's store and state holders on every composition.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.ThemedContainer
import `fun`.harshit.keelmoney.markets.MarketsStore

// Chart style and spread/ratio settings of the chart panel.
internal class ChartPanelContent(
    private val store: MarketsStore,
    private val sfx: String,
    private val ctype: MutableState<String>,
    private val symbols: List<String>,
    private val spreadWith: MutableState<String?>,
    private val symbol: MutableState<String>,
    private val market: MutableState<String>,
) {
    @Composable
    fun Content() {
        Column {
            ThemedContainer {
                // The rows write into the same state objects they are given, so a tapped chip
                // changes the caller's state directly.
                ChartTypeStyleRow(store, sfx, ctype).Content()
            }
            ThemedContainer {
                ChartSpreadRows(symbols, spreadWith, symbol, market).Content()
            }
        }
    }
}
