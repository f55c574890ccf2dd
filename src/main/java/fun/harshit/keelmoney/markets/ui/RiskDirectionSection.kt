/*
 * Renders the trade direction choice and the stop-loss and take-profit percentage fields, and
 * writes each edit straight back into the caller's MutableState holders so the enclosing rule
 * editor reads the same values. Side comes from three fixed keys, and both percentage fields apply
 * the same input filter.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.DecimalKeyboard
import app.ui.HintLabel as HintText
import app.ui.Spacing.small as ItemGap
import app.ui.OptionList
import app.ui.SmallLabel
import app.ui.AppTheme.DsTextField
import app.ui.*

// The side / stop / target editor, shown inside the rule editor.
@Composable
internal fun RiskDirectionSection(side: MutableState<String>, stop: MutableState<String>, target: MutableState<String>) {
    SmallLabel("Risk and direction")
    val options = listOf(
        Pair("long", "Long"),
        Pair("short", "Short"),
        Pair("both", "Both (flip)"),
    )
    // The stored side is the first element of each pair, such as "both", and the second is only
    // the shown label, so any code reading side.value compares against the keys.
    OptionList(options, selected = side.value, onSelect = { side.value = it }, modifier = Modifier.padding(top = ItemGap))

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = ItemGap),
        horizontalArrangement = Arrangement.spacedBy(ItemGap),
    ) {
        // Only digits and '.' are kept, at most five characters.
        DsTextField(
            value = stop.value, onValueChange = { stop.value = it.filter { c -> c.isDigit() || c == '.' }.take(5) },
            label = "Stop loss % (blank = none)", singleLine = true, keyboardOptions = DecimalKeyboard,
            modifier = Modifier.weight(1f),
        )
        // This uses the stop field's filter, so typing "12.5%x" stores "12.5" and "123.456" is cut
        // to "123.4"; a blank value means no take-profit.
        DsTextField(
            value = target.value, onValueChange = { target.value = it.filter { c -> c.isDigit() || c == '.' }.take(5) },
            label = "Take profit % (blank = none)", singleLine = true, keyboardOptions = DecimalKeyboard,
            modifier = Modifier.weight(1f),
        )
    }
    HintText("A signal is read when a candle closes and acted on at the next candle's open. Fees and slippage come from the Backtest tab.", modifier = Modifier.padding(top = ItemGap))
}
