package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme.DsTextField as InputField
import app.ui.DecimalKeyboard as numericInput
import app.ui.*

/**
 * The filter does not parse the text, so it can still be an invalid number. For example, "$1,000"
 * becomes "1000", but "1.2.3" is kept.
 */
@Composable
@Suppress("NOTHING_TO_INLINE")
internal inline fun StartingCapitalField(capital: MutableState<String>) {
    // Keeps digits and dots only, at most 12 characters
    InputField(value = capital.value, singleLine = true,
        onValueChange = { onChange -> capital.value = onChange.filter { chip -> chip.isDigit() || chip == '.' }.take(12) },
        label = "Starting capital", modifier = Modifier.fillMaxWidth(), keyboardOptions = numericInput)
}
