package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme.Chip
import app.ui.*

/** The price tab of the operand picker: one chip per entry of [PRICES]. */
@Composable
internal fun PriceListContent(onDone: (Operand) -> Unit) {
    // Chips are never shown as selected, because a tap completes the pick at once.
    PRICES.forEach { p ->
        Chip(onClick = { onDone(px(p)) }, label = p, selected = false)
    }
}
