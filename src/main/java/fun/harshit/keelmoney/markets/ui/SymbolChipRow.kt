/*
 * Draws one chip per symbol and marks as selected every chip equal to symbol. A click stores that
 * symbol in symbolState and sets back to 0.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip as ChoiceChip

@Composable
@Suppress("NOTHING_TO_INLINE")
internal inline fun RowScope.SymbolChipRow(syms: List<String>, symbol: String, symbolState: MutableState<String>,
    back: MutableIntState) {
    for (s in syms) {
        ChoiceChip(s, selected = s == symbol,
            onClick = { symbolState.value = s; back.intValue = 0 })
    }
}
