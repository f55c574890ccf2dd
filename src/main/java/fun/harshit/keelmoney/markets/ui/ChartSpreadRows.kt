/*
 * Draws a "none" chip plus one chip for each symbol other than the current one. Each chip sets or
 * clears spreadWith, and the chip that matches spreadWith is shown as on.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip
import app.ui.PlainLabel
import `fun`.harshit.keelmoney.markets.data.Markets

// Spread / ratio overlay: pick the comparison symbol.
internal class ChartSpreadRows(
    private val symbols: List<String>,
    private val spreadWith: MutableState<String?>,
    private val symbol: MutableState<String>,
    private val market: MutableState<String>,
) {
    @Composable
    fun Content() {
        PlainLabel("Spread / ratio vs")
        val noneOn = spreadWith.value == null
        val onNoneClick = remember { { clearSpreadWith(spreadWith) } }
        Chip("none", noneOn, onNoneClick)
        // Filtering uses the current symbol. If spreadWith equals that symbol, it stays set but no
        // chip shows as on.
        val cmpSymbols = symbols.filter { it != symbol.value }
        for (c in cmpSymbols) {
            val on = spreadWith.value == c
            // Keyed by c, so each symbol keeps a stable click lambda across recompositions.
            val onClick = remember(c) { { setSpreadWith(spreadWith, c) } }
            Chip(Markets.label(market.value, c), on, onClick)
        }
    }

    companion object {
        private fun clearSpreadWith(spreadWith: MutableState<String?>) {
            spreadWith.value = null
        }

        private fun setSpreadWith(spreadWith: MutableState<String?>, c: String) {
            spreadWith.value = c
        }
    }
}
