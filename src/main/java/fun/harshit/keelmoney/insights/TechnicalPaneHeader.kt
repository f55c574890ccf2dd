/*
 * Passes the asset, symbol and pick callback unchanged to SymbolHeader.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
private fun TechnicalPaneHeader(asset: Asset?, symbol: String, onPickSymbol: () -> Unit) {
    SymbolHeader(asset = asset, symbol = symbol, onPickSymbol = onPickSymbol)
}
