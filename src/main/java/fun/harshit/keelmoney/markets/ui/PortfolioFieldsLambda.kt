/*
 * Edits the four inputs of one holding, each held in a string state the caller owns. Market is
 * chosen from Markets.MARKETS, while symbol, quantity and cost are typed as text. Every field
 * writes straight back to its state with no parsing or checking, so turning qty and cost into
 * numbers is left to the caller.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.DropdownField
import app.ui.NumberKeyboard as numberKeyboard
import `fun`.harshit.keelmoney.markets.data.Markets

/** The entry fields for one holding: what it is, how many, what it cost. */
@Composable
internal fun PortfolioFieldsLambda(
    market: MutableState<String>,
    sym: MutableState<String>,
    qty: MutableState<String>,
    cost: MutableState<String>,
) {
    DropdownField(
        label = "Market",
        selected = market.value,
        options = Markets.MARKETS,
        onSelect = { market.value = it },
        modifier = Modifier.fillMaxWidth(),
    )
    // On each change the symbol is cut to 24 characters, so longer pasted text is truncated
    // instead of rejected.
    AppTheme.DsTextField(
        value = sym.value,
        onValueChange = { sym.value = it.take(24) },
        modifier = Modifier.fillMaxWidth(),
        label = "Symbol",
    )
    // Quantity and cost are capped at 14 characters and open the number keyboard, but nothing here
    // checks that the text is numeric.
    AppTheme.DsTextField(
        value = qty.value,
        onValueChange = { qty.value = it.take(14) },
        modifier = Modifier.fillMaxWidth(),
        label = "Quantity",
        keyboardOptions = numberKeyboard,
    )
    AppTheme.DsTextField(
        value = cost.value,
        onValueChange = { cost.value = it.take(14) },
        modifier = Modifier.fillMaxWidth(),
        label = "Average price you paid",
        keyboardOptions = numberKeyboard,
    )
}
